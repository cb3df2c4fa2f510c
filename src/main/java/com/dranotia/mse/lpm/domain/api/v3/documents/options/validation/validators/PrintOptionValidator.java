/*
 * Checks one print option against the values allowed for its type, as the Jakarta Bean Validation
 * constraint behind ValidPrintOption. isValid reads the option's value and type string and hands
 * them to a dispatcher. The dispatcher resolves the type with PrintOptionType.fromName and sends
 * the value to one matcher. Each matcher either does a case-insensitive lookup in a parser
 * constant enum or an IEnum type, or runs an integer range or set check built on a shared parse
 * helper. A missing value passes and a type that cannot be resolved fails; the class keeps no
 * state between calls.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.validators;

import com.dranotia.lpm.parsing.library.parser.constants.Collation;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.Fold;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.MediaSize;
import com.dranotia.lpm.parsing.library.parser.constants.MediaType;
import com.dranotia.lpm.parsing.library.parser.constants.OutputBin;
import com.dranotia.lpm.parsing.library.parser.constants.PaperSource;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOptionType;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations.ValidPrintOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.values.ColorType;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.values.IEnum;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.values.NUpOrientationType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;

public class PrintOptionValidator implements ConstraintValidator<ValidPrintOption, PrintOption> {

    /**
     * Nothing is read from the annotation, since every rule here is fixed in code.
     */
    @Override
    public void initialize(ValidPrintOption  validPrintOption) {
    }

    @Override
    public boolean isValid(PrintOption printOption, ConstraintValidatorContext cxt) {
    	return validatePrintOptionValue(printOption.getValue(), printOption.getType());
    }

    private boolean validatePrintOptionValue(String value, String type) {
    	// A null value is accepted before the type is looked up, so even an unknown type passes
    	// when no value is given.
    	if(value == null) return true;
    	boolean valid = false;
    	PrintOptionType printOptionType = PrintOptionType.fromName(type);
    	// An unresolved type fails here; switching on a null enum would throw a
    	// NullPointerException instead.
    	if(printOptionType == null) return false;
    	switch(printOptionType) {
    	case COLLATE:
    		valid = validCollationValue(value);
    		break;
		case COLOR:
			valid = validEnum(value, ColorType.class);
    		break;
		case COPIES:
    		// Bounds are inclusive: "1" and "999" pass, while "0", "1000" and "abc" fail.
    		valid = validIntRange(value, 1, 999);
    		break;
		case DARKNESS:
			valid = validIntRange(value, 0, 5);
			break;
		case DUPLEX:
    		valid = validDuplexValue(value);
    		break;
    	case FOLD:
    		valid = validFoldValue(value);
    		break;
    	case HOLE_PUNCH:
    		valid = validHolePunchValue(value);
    		break;
    	case MEDIA_TYPE:
    		valid = validMediaTypeValue(value);
    		break;
    	case N_UP:
    		// Only these grid counts pass; "5" parses but is not listed, so it fails.
    		valid = validIntInSet(value, 1,2,3,4,6,9,12,16);
    		break;
    	case N_UP_ORIENTATION:
    		valid = validEnum(value, NUpOrientationType.class);
    		break;
    	case OUTPUT_BIN:
    		valid = validOutputBinValue(value);
    		break;
    	case PAPER_SIZE:
    		valid = validMediaSizeValue(value);
    		break;
    	case PAPER_SOURCE:
    		valid = validPaperSourceValue(value);
    		break;
    	case RESOLUTION:
    		valid = validIntInSet(value, 300, 600, 1200, 2400);
    		break;
    	case STAPLE:
    		valid = validStapleValue(value);
    		break;
    	default:
    		valid = false;
    		break;
    	}

    	return valid;
	}

	/**
	 * Compares each Collation constant's outputValue() with the value, ignoring case; the fold,
	 * hole punch, output bin and staple matchers use the same loop.
	 */
	private boolean validCollationValue(String value) {
		for(Collation on : Collation.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}

	
	private boolean validDuplexValue(String value) {
		// The output value of Duplex.ON is turned away before the loop, so only the other Duplex
		// output values can pass.
		if(value.compareToIgnoreCase(Duplex.ON.outputValue()) == 0) return false;
		for(Duplex on : Duplex.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}
	
	private boolean validFoldValue(String value) {
		for(Fold on : Fold.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}
	
	private boolean validHolePunchValue(String value) {
		for(HolePunch on : HolePunch.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}
	
	/**
	 * Matches MediaSize names rather than output values, and accepts the literal "variable" in any
	 * case when no name matches; the media type check works the same way.
	 */
	private boolean validMediaSizeValue(String value) {
		for(MediaSize on : MediaSize.values()) {
			if(on.getName().compareToIgnoreCase(value) == 0) return true;
		}
		return (value.equalsIgnoreCase("variable"));
	}

	
	private boolean validPaperSourceValue(String value) {
		for(PaperSource on : PaperSource.values()) {
			if(on.getName().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}
	
	private boolean validMediaTypeValue(String value) {
		for(MediaType on : MediaType.values()) {
			if(on.getName().compareToIgnoreCase(value) == 0) return true;
		}
		return (value.equalsIgnoreCase("variable"));
	}
	
	private boolean validOutputBinValue(String value) {
		for(OutputBin on : OutputBin.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}

	private boolean validStapleValue(String value) {
		for(Staple on : Staple.values()) {
			if(on.outputValue().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}

	/**
	 * Walks the enum's constants and compares each getName() ignoring case, so "TRUE" matches
	 * ColorType's "true".
	 */
	private <T extends IEnum> boolean validEnum(String value, Class<T> enumType) {
		for (T each : enumType.getEnumConstants() ) {
			if (each.getName().compareToIgnoreCase(value) == 0) return true;
		}
		return false;
	}

	private boolean validIntRange(String s, int min, int max) {
		Integer intVal = toInt(s);
		return(intVal != null && intVal >= min && intVal <= max);
	}

	/**
	 * Membership uses Integer.equals, so numbers compare by value; text that does not parse gives
	 * null and fails.
	 */
	private boolean validIntInSet(String s, Integer ... values ) {
		Integer intVal = toInt(s);
		return(intVal != null && Arrays.asList(values).contains(intVal));
	}

	/**
	 * Any parse failure, including blank text, padded text such as " 3" or numbers beyond int
	 * range, becomes null instead of an exception; a leading sign such as "+3" still parses.
	 */
	private Integer toInt(String s) {
		Integer value;
		try {
			value = Integer.parseInt(s);
		} catch(Exception ex) {
			value = null;
		}
		return value;

	}

}
