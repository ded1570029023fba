package ca.elvano.fccmobilecustomer.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Formats and checks phone numbers as Canadian numbers, for example "3065550100" in NATIONAL
 * format is "(306) 555-0100".
 */
public class FccPhoneNumberFormatter {

    private static final String DEFAULT_REGION = "CA";

    /**
     * Text that is not a phone number, such as the add-new prompt or null, is returned unchanged.
     */
    public static String toFormattedString(String number, PhoneNumberUtil.PhoneNumberFormat format) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, DEFAULT_REGION);
            return phoneNumberUtil.format(phoneNumber, format);
        } catch (NumberParseException e) {
            return number;
        }
    }

    /**
     * True only for a valid number written exactly as the given format writes it, for example
     * "(306) 555-0100" for NATIONAL; false for "3065550100" or for text that is not a number.
     */
    public static boolean isValidFormat(String number, PhoneNumberUtil.PhoneNumberFormat format) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, DEFAULT_REGION);
            return phoneNumberUtil.isValidNumber(phoneNumber)
                    && phoneNumberUtil.format(phoneNumber, format).equals(number);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
