/*
 * Produces a CAPTCHA. render(out, onlyDigits) draws six SecureRandom characters onto a 200x60
 * image, each in a random font, with random rotation and noise lines in one random colour.
 * Optional marble and ripple filters from the configuration distort the image, which is then
 * cropped to 150x45, written as PNG and returned as text so the caller can keep it for comparison.
 * The font, character and colour tables are static and built once when the class loads. Each
 * renderer holds only its own CaptchaConfig.
 */
package ru.seltevo.mybgbilling.kernel.common;

import com.jhlabs.image.MarbleFilter;
import com.jhlabs.image.RippleFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;

public class CaptchaRenderer
{

    /**
     * Plain Random drives the visual choices only; the key characters come from secureRandom.
     */
    private static final Random random = new Random();

    private static final SecureRandom secureRandom = new SecureRandom();

    private static final Logger logger = LogManager.getLogger();

    /**
     * Depends on the installed font families; the normal path always ends with the two Dialog
     * entries.
     */
    private static final Font[] fonts;

    private static final char[] symbols;

    private static final char[] digits;

    private static final Color[] colors;

    /**
     * Each installed family matching a listed name adds one font, Verdana adds two. Any Throwable,
     * for example from querying the graphics environment, falls back to four fixed fonts.
     */
    static
    {
        Font[] _fonts;
        try
        {
            List<Font> fontList = new ArrayList<>();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            for (String s : ge.getAvailableFontFamilyNames())
            {
                if ("Verdana".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Verdana", Font.PLAIN, 30));
                    fontList.add(new Font("Verdana", Font.PLAIN, 26));
                }
                else if ("Courier".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Courier", Font.BOLD, 30));
                }
                else if ("Arial".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Arial", Font.BOLD, 30));
                }
                else if ("Lucida Sans Typewriter".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Lucida Sans Typewriter", Font.PLAIN, 30));
                }
                else if ("Lucida Bright".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Lucida Bright", Font.ITALIC, 30));
                }
                else if ("SansSerif".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("SansSerif", Font.PLAIN, 30));
                }
                else if ("Times New Roman".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("Times New Roman", Font.PLAIN, 30));
                }
                else if ("DejaVu LGC Sans".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("DejaVu LGC Sans", Font.PLAIN, 30));
                }
                else if ("DejaVu LGC Serif".equalsIgnoreCase(s))
                {
                    fontList.add(new Font("DejaVu LGC Serif", Font.PLAIN, 30));
                }
            }
            // These two Dialog fonts are appended once, after the fonts found above.
            fontList.add(new Font("Dialog", Font.PLAIN, 30));
            fontList.add(new Font("Dialog", Font.PLAIN, 26));

            _fonts = fontList.toArray(new Font[fontList.size()]);
        }
        catch (Throwable e)
        {
            _fonts = new Font[]
                    {
                            new Font("Arial", Font.BOLD, 30),
                            new Font("Courier", Font.BOLD, 30),
                            new Font("LucidaTypewriterBold", Font.PLAIN, 30),
                            new Font("LucidaBrightItalic", Font.ITALIC, 30)
                    };
            e.printStackTrace();
        }
        fonts = _fonts;

        if (logger.isDebugEnabled())
        {
            logger.debug("Load font for captcha..");
            for (Font f : fonts)
            {
                logger.debug(f.getName() + "[" + f.getFamily() + "]");
            }
        }

        // 43 characters in all: 8 digits, 18 upper case and 17 lower case letters. A six-character
        // key has 43^6 possibilities.
        symbols = new char[]
                {'1', '2', '3', '4', '6', '7', '8', '9', // без 0, O
                        'A', 'B', 'C', 'E', 'F', 'K', 'L', 'M', 'N', 'P', 'R', 'T', 'U', 'X', 'H', 'W', 'Y', 'V',
                        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'm', 'n', 'p', 's', 'u', 'x', 'h', 'w', 'y', 'v'
                };
        // Nine digits, with '5' not among them, giving 9^6 = 531441 six-digit keys.
        digits = new char[]{'0', '1', '2', '3', '4', '6', '7', '8', '9'};
        colors = new Color[]
                {
                        Color.red, new Color(0, 200, 0), Color.magenta, Color.orange
                };
    }

    /**
     * Effect settings with public fields. Its defaults are used when a renderer is built without
     * one or with null.
     */
    static public class CaptchaConfig
    {
        public boolean marble = true;
        public float marbleAmount = 1.0f;
        public float marbleTurbulence = 0.09f;
        public boolean ripple = true;
        public float rippleXAmplitude = 16;
        public float rippleYAmplitude = 1.3f;
        public float rippleXWavelength = 32;
        public float rippleYWavelength = 32;
        public boolean rotate = true;
        /**
         * Upper bound on noise lines; renderText draws between 2 and this many. The value must be
         * at least 2, because 1 makes Random.nextInt(0) throw.
         */
        public int lines = 6;
    }

    private CaptchaConfig captchaConfig;

    public CaptchaRenderer(CaptchaConfig captchaConfig)
    {
        this.captchaConfig = captchaConfig != null ? captchaConfig : new CaptchaConfig();
    }

    public CaptchaRenderer()
    {
        captchaConfig = new CaptchaConfig();
    }

    /**
     * Chains text drawing, optional marble, optional ripple and a crop. Each filter gets a new
     * destination image because null is passed.
     */
    private static BufferedImage render(CaptchaConfig conf, String text)
    {
        BufferedImage result;
        result = renderText(text, 0, 0, conf.lines, conf.rotate);

        if (conf.marble)
        {
            MarbleFilter marble = new MarbleFilter();
            marble.setAmount(conf.marbleAmount);
            marble.setTurbulence(conf.marbleTurbulence);
            result = marble.filter(result, null);
        }

        if (conf.ripple)
        {
            RippleFilter ripple = new RippleFilter();
            ripple.setWaveType(RippleFilter.NOISE);
            // The amplitude is reduced by 10, so the default 16 gives 6.
            ripple.setXAmplitude(conf.rippleXAmplitude - 10);
            ripple.setYAmplitude(conf.rippleYAmplitude);
            // Adds jitter: X wavelength 32 + (0..4) - 2 gives 30..34, Y wavelength 32 + (0..2) - 1
            // gives 31..33.
            ripple.setXWavelength(conf.rippleXWavelength + (float) random.nextInt(5) - 2);
            ripple.setYWavelength(conf.rippleYWavelength + (float) random.nextInt(3) - 1);
            result = ripple.filter(result, null);
        }

        BufferedImage cropped = new BufferedImage(150, 45, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D gfx = cropped.createGraphics();
        // Takes the source area (35,10)-(195,55), 160x45 pixels, and scales it into 150x45,
        // cutting off the empty margins around the text that starts at x = 40.
        gfx.drawImage(result, 0, 0, 150, 45, 35, 10, 195, 55, null);
        return cropped;
    }

    /**
     * The width and height arguments are replaced by 200 and 60, so values passed in have no
     * effect.
     */
    private static BufferedImage renderText(String text, int width, int height, int lines, boolean rotate)
    {
        width = 200;
        height = 60;
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D gfx = result.createGraphics();
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        gfx.setRenderingHints(hints);
        gfx.setBackground(Color.WHITE);
        gfx.clearRect(0, 0, width, height);

        Color clr = colors[random.nextInt(colors.length)];
        // Noise lines use the text colour brightened by 5 per channel and capped at 255: red
        // (255,0,0) becomes (255,5,5).
        gfx.setColor(new Color(Math.min(255, clr.getRed() + 5), Math.min(255, clr.getGreen() + 5), Math.min(255, clr.getBlue() + 5)));

        // The start is 1..lines-1 and the loop runs down to 0, giving 2..lines lines; 2..6 with
        // the default of 6.
        for (int i = random.nextInt(lines - 1) + 1; i >= 0; i--)
        {
            switch (random.nextInt(2))
            {
                case 1:
                    // A long, mostly horizontal line: x1 is in 10..59 and x2 in 140..189 for width
                    // 200, with both y values in 10..49.
                    gfx.drawLine(random.nextInt(width / 4) + 10, random.nextInt(height - 20) + 10,
                            random.nextInt(width / 4) + width - width / 4 - 10, random.nextInt(height - 20) + 10);
                    break;

                default:
                    // Any line with both ends inside a 10-pixel margin.
                    gfx.drawLine(random.nextInt(width - 20) + 10, random.nextInt(height - 20) + 10,
                            random.nextInt(width - 20) + 10, random.nextInt(height - 20) + 10);
            }
        }

        gfx.setColor(clr);

        char[] wc = text.toCharArray();

        FontRenderContext frc = gfx.getFontRenderContext();

        // Glyphs sit on baseline y = 45; each one advances x by its visual width plus 6 pixels.
        int startPosX = 40;
        AffineTransform oldTransform = gfx.getTransform();

        for (int i = 0; i < wc.length; i++)
        {
            char[] itchar = new char[]{wc[i]};

            final int choiceFont = random.nextInt(fonts.length);

            final Font itFont = fonts[choiceFont];

            logger.debug("Font is choosed for captcha.." + itFont.getName() + "[" + itFont.getFamily() + "]");
            gfx.setFont(itFont);
            GlyphVector gv = itFont.createGlyphVector(frc, itchar);

            if (rotate)
            {
                AffineTransform tx = new AffineTransform();
                // Tilts each glyph by -0.4..0.4 radians around its own centre. setTransform
                // replaces the transform, so the rotations do not add up from one glyph to the
                // next.
                tx.rotate((random.nextInt(9) - 4) / 10.0, startPosX + gv.getVisualBounds().getCenterX(), 45 + gv.getVisualBounds().getCenterY());
                gfx.setTransform(tx);
            }

            gfx.drawChars(itchar, 0, itchar.length, startPosX, 45);
            startPosX = startPosX + (int) gv.getVisualBounds().getWidth() + 6;
        }

        // Restores the transform from before the glyph loop.
        gfx.setTransform(oldTransform);

        return result;
    }

    /**
     * The caller must store the returned text to check the user's answer later. The stream is not
     * closed here, and an IOException from ImageIO is wrapped in BGException.
     */
    public String render(OutputStream out, boolean onlyDigits)
            throws BGException
    {
        char[] key;
        if (onlyDigits)
        {
            key = digits;
        }
        else
        {
            key = symbols;
        }

        try
        {
            int keySize = 6;
            StringBuilder sb = new StringBuilder(keySize);
            for (int i = 0; i < keySize; i++)
            {
                sb.append(key[secureRandom.nextInt(key.length)]);
            }

            String result = sb.toString();

            ImageIO.write(render(captchaConfig, result), "png", out);

            return sb.toString();
        }
        catch (IOException e)
        {
            throw new BGException(e);
        }
    }
}
