/*
 * Base class for JSF/CDI backing beans. For session-scoped subclasses only, the constructor works
 * out the EL bean name and looks up a public no-argument populate method. autoPopulate later calls
 * that method when the current view holds a component with id "<beanName>-populate", at most once
 * every 30 seconds. After injection, postConstruct copies the contract id reference and module id
 * from the injected beans, then calls the init hook that subclasses override. The other members
 * are helpers for Faces messages, date formatting, upload file names, file downloads and supEx,
 * which turns billing errors into Faces error messages.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.activation.DataHandler;
import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.component.UIComponent;
import jakarta.faces.component.UIViewRoot;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.Part;
import jakarta.xml.ws.soap.SOAPFaultException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.io.IOUtils;
import ru.seltevo.common.util.FileDownload;
import ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

public class AbstractBean
        implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger();

    @Inject
    protected CustomerBean customerBean;

    @Inject
    protected NavigationBean navigationBean;

    @Inject
    protected LocaleBean localeBean;

    /**
     * Holds the reference returned by customerBean.getContractIdRef(); getContractId reads its
     * current value on each call. It is null until postConstruct has run, so getContractId called
     * earlier throws NullPointerException.
     */
    private AtomicInteger contractId;

    /**
     * Read once in postConstruct from navigationBean and not refreshed afterwards.
     */
    private int moduleId;

    protected int step = 0;

    private final String beanName;
    /**
     * Not serializable: left out when the session is stored and looked up again when it is read.
     */
    private transient Method populateMethod;

    /**
     * The annotation checks run on getClass(), so they see the actual runtime class. Example: a
     * simple name "TariffBean$Proxy" has '$' at index 10 and gives "tariffBean"; "TariffBean"
     * without '$' gives the same.
     */
    public AbstractBean()
    {
        Class<?> clazz = getClass();

        if (clazz.getAnnotation(SessionScoped.class) != null)
        {
            String name;
            Named named = clazz.getAnnotation(Named.class);
            // A non-blank @Named value is used as given; otherwise the name is built from the
            // class name.
            if (named != null && Utils.notBlankString(named.value()))
            {
                name = named.value();
            }
            else
            {
                name = clazz.getSimpleName();
                // Only a '$' after the first character cuts the name; a '$' at index 0 leaves the
                // whole simple name in use.
                int idx = name.indexOf('$');
                if (idx > 0)
                {
                    name = name.substring(0, 1).toLowerCase() + name.substring(1, idx);
                }
                else
                {
                    name = name.substring(0, 1).toLowerCase() + name.substring(1);
                }
            }

            beanName = name;

            Method populateMethod = null;
            try
            {
                // getMethod finds public methods only, including inherited ones; any failure
                // leaves the field null and disables autoPopulate.
                populateMethod = clazz.getMethod("populate");
            }
            catch (Exception ignored)
            {
            }

            this.populateMethod = populateMethod;
        }
        else
        {
            beanName = null;
            populateMethod = null;
        }
    }

    /**
     * Rebuilds the transient populate method after the session is read back, under the same
     * condition as the constructor (a non-null beanName).
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        try
        {
            populateMethod = beanName != null ? getClass().getMethod("populate") : null;
        }
        catch (NoSuchMethodException ignored)
        {
        }
    }

    /**
     * The start value of -1 makes the first autoPopulate call pass the 30-second check, because
     * now minus -1 is far above 30000 ms.
     */
    private long lastAutoPopulateMillis = -1;

    public void autoPopulate()
            throws BGException
    {
        if (populateMethod != null && beanName != null)
        {
            // Throttle example: populate ran at 100000 ms; a call at 120000 ms returns (20000 <
            // 30000), and a call at 131000 ms goes on.
            if (System.currentTimeMillis() - lastAutoPopulateMillis < TimeUnit.SECONDS.toMillis(30))
                return;

            UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
            // The view opts in by containing this component. Without it nothing runs and the
            // timestamp stays unchanged, so the next view that has it populates at once.
            UIComponent component = viewRoot.findComponent(beanName + "-populate");

            if (component != null)
            {
                try
                {
                    populateMethod.invoke(this);
                }
                catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
                {
                    // Invocation errors are only logged, not rethrown, so the page still renders.
                    logger.error(e.getMessage(), e);
                }

                // Set even when populate failed, so a failing populate is retried no sooner than
                // 30 seconds later.
                lastAutoPopulateMillis = System.currentTimeMillis();
            }
        }
    }

    public int getStep()
    {
        return step;
    }

    public void setStep(int step)
    {
        this.step = step;
    }

    /**
     * contractId and moduleId are filled before init(), so subclass init code can use
     * getContractId and getModuleId. A BGException from init is logged and swallowed, which leaves
     * the bean in use with whatever state init reached.
     */
    @PostConstruct
    protected void postConstruct()
    {
        try
        {
            contractId = customerBean.getContractIdRef();
            moduleId = navigationBean.getModuleId();

            init();
        }
        catch (BGException e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    protected void init()
            throws BGException
    {
    }

    /**
     * Only a BGRuntimeException whose cause is a BGMessageException becomes a Faces error message
     * for clientId; any other cause is rethrown unchanged. A null logger falls back to this
     * class's logger.
     */
    protected void processException(Logger logger, String clientId, BGRuntimeException ex)
    {
        if (ex.getCause() instanceof BGMessageException)
        {
            BGMessageException me = (BGMessageException) ex.getCause();
            ru.seltevo.mybgbilling.kernel.common.utils.Utils.addTagErrorMessage(FacesContext.getCurrentInstance(), clientId, ex.getTag(), me.getMessage());
            if (logger == null)
                logger = AbstractBean.logger;

            logger.info(String.format("BGMessageException: [%s] %s", me.getTag(), me.getMessage()));
        }
        else
        {
            throw ex;
        }
    }

    protected void addErrorMessage(String clientId, String message)
    {
        ru.seltevo.mybgbilling.kernel.common.utils.Utils.addErrorMessage(FacesContext.getCurrentInstance(), clientId, message);
    }

    /**
     * The summary is always the fixed text "Info Message"; the message argument becomes the
     * detail.
     */
    protected void addInfoMessage(String clientId, String message)
    {
        FacesContext.getCurrentInstance().addMessage(clientId, new FacesMessage(FacesMessage.SEVERITY_INFO, "Info Message", message));
    }

    /**
     * A null list gives an empty list. Dates are formatted in MEDIUM style with the view root's
     * locale, or the JVM default when the view has none.
     */
    protected List<String> dateListToStringList(List<Date> dateList)
    {
        List<String> result = new ArrayList<>();

        if (dateList == null)
        {
            return result;
        }

        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();

        if (locale == null)
        {
            locale = Locale.getDefault();
        }

        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);

        for (Date date : dateList)
        {
            result.add(format.format(date));
        }

        return result;
    }

    /**
     * Reverses the given list in place and returns it, so the caller's list is changed too. For
     * null, the result of Utils.maskNull is returned.
     */
    protected <E> List<E> reverse(List<E> list)
    {
        if (list == null)
        {
            return Utils.maskNull(list);
        }

        Collections.reverse(list);

        return list;
    }

    protected int getContractId()
    {
        return contractId.get();
    }

    public int getModuleId()
    {
        return moduleId;
    }

    /**
     * Scans the content-disposition header of the part; the first segment that starts with
     * "filename" after trimming wins. Example: form-data; name="f"; filename="C:\docs\a.txt" gives
     * a.txt. Returns null when no segment matches. The header must be present, because a missing
     * header makes getHeader return null and split throw.
     */
    protected static String getSubmittedFileName(Part part)
    {
        for (String cd : part.getHeader("content-disposition").split(";"))
        {
            if (cd.trim().startsWith("filename"))
            {
                String fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                // Both separators are stripped in turn, so paths sent by Unix and Windows clients
                // both reduce to the bare name.
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
                try
                {
                    // Reads the name's chars as ISO-8859-1 bytes and decodes them again as UTF-8.
                    // This recovers names that were sent as UTF-8 but read as Latin-1. A pure
                    // Latin name decodes to itself but has no Cyrillic letter, so the original is
                    // kept.
                    String utf8FileName = new String(fileName.getBytes("ISO-8859-1"), "UTF-8");

                    boolean ok = false;
                    // The re-decoded name is kept only if at least one Cyrillic letter (0x0401..0x045F)
                    // occurs and no '?'. A '?' stops the scan and the original name is returned.
                    final char[] charBuffer = utf8FileName.toCharArray();
                    for (char symbol : charBuffer)
                    {
                        // Example: 'Ж' is 0x0416, which gives i = 0x15 and counts as Cyrillic;
                        // Latin letters give a negative i and are skipped.
                        int i = symbol - 0x0401;
                        if (i >= 0 && i < 0x5F)
                        {
                            ok = true;
                        }
                        else if (symbol == '?')
                        {
                            ok = false;
                            break;
                        }
                    }

                    if (ok)
                    {
                        fileName = utf8FileName;
                    }
                }

                catch (UnsupportedEncodingException e)
                {
                    logger.error(e.getMessage(), e);
                }

                return fileName;
            }
        }
        return null;
    }

    protected String msg(String message)
    {
        return localeBean.msg(message);
    }

    protected void writeToOutput(DataHandler dataHandler, String fileName, boolean zipped)
            throws BGException
    {
        try
        {
            // IOException from getInputStream is wrapped in BGException; the content type is taken
            // from the DataHandler.
            writeToOutput(dataHandler.getInputStream(), fileName, dataHandler.getContentType(), zipped);
        }
        catch (IOException e)
        {
            throw new BGException(e);
        }
    }

    protected void writeToOutput(FileDto fileDto, boolean zipped)
            throws BGException
    {
        // The Base64 data is decoded into memory in one piece; text that is not valid Base64 makes
        // the decoder throw IllegalArgumentException.
        writeToOutput(new ByteArrayInputStream(Base64.getDecoder().decode(fileDto.getData())), fileDto.getFileName(), fileDto.getContentType(), zipped);
    }

    /**
     * Sends the stream as a download in 32768-byte chunks. With zipped set, the downloaded name
     * gets ".zip", the type is forced to application/zip, and the archive holds one entry under
     * the original fileName. The input stream is not closed here. responseComplete runs in
     * finally, so Faces renders no view even when writing fails.
     */
    protected void writeToOutput(InputStream is, String fileName, String contentType, boolean zipped)
            throws BGException
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        ExternalContext ec = fc.getExternalContext();

        // ***** Reset the buffer

        ec.responseReset();

        // ***** Set the content disposition header - force download

        try
        {
            String fileNameWithExt = fileName;
            if (zipped)
            {
                fileNameWithExt = fileName + ".zip";
                contentType = "application/zip";
            }

            ec.setResponseContentType(contentType);
            ec.setResponseHeader("Content-Disposition", FileDownload
                    .getContentDisposition((HttpServletRequest) ec.getRequest(), fileNameWithExt, false));
            OutputStream output = ec.getResponseOutputStream();

            if (zipped)
            {
                ZipOutputStream zip = new ZipOutputStream(output);
                zip.putNextEntry(new ZipEntry(fileName));
                IOUtils.transfer(is, zip, 32768);
                zip.flush();
                // Closing the zip stream writes the archive's central directory; without it the
                // file is truncated. It also closes the response output stream.
                zip.close();
            }
            else
            {
                IOUtils.transfer(is, output, 32768);
            }
        }
        catch (IOException e)
        {
            throw new BGException(e);
        }
        finally
        {
            // Completed. Prevent the JSF lifecycle from firing (which would
            // cause an exception).
            fc.responseComplete();
        }
    }

    /**
     * Wraps a supplier so that every Throwable it throws is sorted. One BGRuntimeException layer
     * is unwrapped. A BGException or SOAPFaultException becomes a Faces error message, and the
     * wrapper returns null. Other RuntimeExceptions are rethrown, and anything else, Errors
     * included, is wrapped in BGRuntimeException. Example: BGRuntimeException(BGException with tag
     * "x") shows the "msg" bundle entry for key "x".
     */
    public <T> ThrowingSupplier<T> supEx(final ThrowingSupplier<T> supplier)
    {
        return () ->
        {
            try
            {
                return supplier.get();
            }
            catch (Throwable e)
            {
                String tag;
                Throwable t = e;
                if (t instanceof BGRuntimeException)
                {
                    t = t.getCause();
                }

                if (t instanceof BGException || t instanceof SOAPFaultException)
                {
                    if (t instanceof BGException)
                    {
                        tag = ((BGException) t).getTag();
                    }
                    else
                    {
                        tag = null;
                    }

                    // A BGException caused by a SOAP fault is replaced by that fault, so the
                    // fault's own text is shown when there is no bundle message.
                    if (t.getCause() instanceof SOAPFaultException)
                    {
                        t = t.getCause();
                    }

                    FacesContext context = FacesContext.getCurrentInstance();

                    String message = null;

                    if (tag != null && tag.length() > 0)
                    {
                        try
                        {
                            message = context.getApplication().getResourceBundle(context, "msg").getString(tag);
                        }
                        catch (Exception e1)
                        {
                            // A missing or failing bundle lookup still yields a message, made of
                            // the tag and the lookup error text.
                            message = tag + " => " + e1.getMessage();
                        }
                    }

                    logger.info(String.format("Error message: %s %s", message, t.getMessage()));

                    context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message",
                            message != null ? message : t.getMessage()));

                    return null;
                }
                else if (t instanceof RuntimeException)
                {
                    throw (RuntimeException) t;
                }
                else
                {
                    throw new BGRuntimeException(t);
                }
            }
        };
    }

    public boolean isCustomer() {
        return CommonUtils.isCustomer();
    }
}
