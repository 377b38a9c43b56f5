package ru.seltevo.mybgbilling.kernel.common.locale;

/**
 *
 * Локализованные строки для модуля ядра
 *
 */
public class LocaleBundle extends Utf8Bundle {

  public LocaleBundle() {

    // Loads the bundle by the base name "Locale", which is the same base name that
    // ValidationMessagesBundle uses.
    super("Locale");
  }

}
