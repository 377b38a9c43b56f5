/*
 * Bundle for validation messages; it passes the base name "Locale" to Utf8Bundle.
 */
package ru.seltevo.mybgbilling.kernel.common.locale;

public class ValidationMessagesBundle extends Utf8Bundle {

  public ValidationMessagesBundle() {

    super("Locale");
  }

}
