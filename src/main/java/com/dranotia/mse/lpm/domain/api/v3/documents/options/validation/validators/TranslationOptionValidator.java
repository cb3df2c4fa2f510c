/*
 * Validates one translation option against the rules for its type, as the Jakarta constraint
 * behind ValidTranslationOption. The value is checked according to the type given by
 * TranslationOptionType. Languages must name an STASupportedLanguageType, and the address field
 * may hold several emails. Subject and message are length-capped and may not contain tags, and the
 * file name must be non-blank and short. A null value passes and an unresolved type fails.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.validators;

import com.dranotia.mse.lpm.domain.api.v3.documents.options.TranslationOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.TranslationOptionType;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations.ValidTranslationOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.values.IEnum;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.values.STASupportedLanguageType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.validator.routines.EmailValidator;

public class TranslationOptionValidator implements ConstraintValidator<ValidTranslationOption, TranslationOption> {

    @Override
    public void initialize(ValidTranslationOption  validPrintOption) {
    }

    @Override
    public boolean isValid(TranslationOption translationOption, ConstraintValidatorContext cxt) {
    	return validateTranslationOptionValue(translationOption.getValue(), translationOption.getType());
    }

    private boolean validateTranslationOptionValue(String value, String type) {
    	if(value == null) return true;
    	boolean valid = false;
    	TranslationOptionType translationOptionType = TranslationOptionType.fromName(type);
    	if(translationOptionType == null) return false;
    	switch(translationOptionType) {
    	case SRC_LANGUAGE:
    	// Both language types share one rule: a case-insensitive match on STASupportedLanguageType
    	// names.
    	case DEST_LANGUAGE:
    		valid = validEnum(value, STASupportedLanguageType.class);
    		break;
    	case EMAIL_ADDRESS:
    		valid = validEmailAddress(value, 255);
    		break;
    	case EMAIL_SUBJECT:
    		// Length counts Java chars, so 64 passes and 65 fails; the tag scan runs only when the
    		// length is already fine.
    		valid = validStringSize(value, 64) && containsNoTags(value);
    		break;
    	case EMAIL_MESSAGE:
    		valid = validStringSize(value, 1000) && containsNoTags(value);
    		break;
    	case EMAIL_FILENAME:
    		// Empty and whitespace-only names such as "   " fail before the 64-char cap is
    		// checked.
    		if (value.isBlank()) {
    			valid = false;
    		}
    		else {
    			valid = validStringSize(value, 64);
    		}
    		break;
    	default:
    		valid = false;
    		break;
    	}

    	return valid;
	}

    /**
     * Strips anything from < to > and from %3c to %3e in any case, and passes only if nothing was
     * removed; "a<b>c" becomes "ac" and fails, while "a<b" has no closing mark and passes.
     */
    public boolean containsNoTags(String value) {
    	String output = value.replaceAll("\\<.*?\\>","");
    	output = output.replaceAll("(?i)%3c.*?%3e","");
    	return value.equals(output);
    }

	private boolean validStringSize(String value, int size) {
		return (value != null && value.length() <= size);
	}

	private boolean validEmailAddress(String value, int size) {
		boolean valid = validStringSize(value, size);
		if(!valid || value.isEmpty()) return valid; // Skip regex check if size is already invalid.  Or validating empty string which is valid for this field.
		String[] parts = value.split(",|;"); // Could be Multiple Emails in field separated by commas or semicolons.
		for(String part : parts) {
			valid = EmailValidator.getInstance().isValid(part.trim());
			if(!valid) break;
		}

		return valid;
	}

	private <T extends IEnum> boolean validEnum(String value, Class<T> enumType) {
		for (T each : enumType.getEnumConstants() ) {
			if (each.getName().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}
	

}
