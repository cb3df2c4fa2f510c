/*
 * Turns a command-line argument array into a CommandLineArguments object and prints its help text,
 * both driven by the CommandLineProperty annotations on that class's fields. processArguments
 * builds a table of labels and field names from the annotations, then walks the arguments and
 * passes each recognised label's field name and value to callSetter. callSetter finds the setter
 * by reflection and converts the text to the field's type. The class is static-only, and its
 * constructor throws.
 */
package com.dranotia.lpmc.utilities;

import com.dranotia.lpmc.models.CommandLineArguments;
import com.dranotia.lpmc.models.CommandLineProperty;
import com.dranotia.lpmc.models.CommandLinePropertyReflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtility {

    private ReflectionUtility() {
        throw new IllegalStateException("Illegal use of constructor");
    }

    public static CommandLineArguments processArguments(String[] args) {
        List<CommandLinePropertyReflection> reflections = new ArrayList<>();

        for (Field f: CommandLineArguments.class.getDeclaredFields()) {
            CommandLineProperty column = f.getAnnotation(CommandLineProperty.class);
            if (column != null) {
                CommandLinePropertyReflection temp = new CommandLinePropertyReflection();
                temp.setCmdLabel(column.cmdLabel());
                temp.setFieldName(f.getName());
                temp.setShouldGetValue(column.hasValue());
                reflections.add(temp);
            }
        }

        CommandLineArguments arguments = new CommandLineArguments();
        for (int i = 0; i < args.length; i++) {

            String cmdParam = args[i];
            // The match is exact and case-sensitive, and arguments matching no label are ignored.
            // If two fields share a label, findAny may return either.
            CommandLinePropertyReflection temp = reflections.stream().filter(param -> param.getCmdLabel().equals(cmdParam)).findAny().orElse(null);

            if (temp != null) {
                String value = null;
                if (temp.isShouldGetValue()) {
                    // A valued flag consumes the next arg and skips it. A valued flag given last
                    // gets a null value.
                    if (i + 1 < args.length) {
                        i++;
                        value = args[i];
                    }
                }
                try {
                    // A reflection or conversion failure is printed and parsing goes on with the
                    // next argument. A repeated flag calls the setter again, so the last one wins.
                    callSetter(arguments, CommandLineArguments.class, temp.getFieldName(), value);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return arguments;
    }

    public static String allCommandsOfCommandLineProperty() {
        var builder = new StringBuilder();

        for (Field f : CommandLineArguments.class.getDeclaredFields()) {
            CommandLineProperty column = f.getAnnotation(CommandLineProperty.class);
            if (column != null) {
                // Each line is a space, the label padded to 8 columns, five spaces and the
                // description. For example, label -v gives " -v" followed by eleven spaces before
                // the text.
                builder.append(" ").append(String.format("%-8s", column.cmdLabel())).append("     ").append(column.description()).append("\n");
            }
        }

        return builder.toString();
    }

    public static void callSetter(final Object obj, final Class<?> reflectClass, final String fieldName, final String value)
            throws NoSuchFieldException, SecurityException, NoSuchMethodException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // Create setter method name
        final String setterMethod = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

        // Get parameter type for setter method
        final Field field = reflectClass.getDeclaredField(fieldName);
        final Class<?> type = field.getType();
        Method method;

        // Only methods declared on reflectClass itself are searched, taking the field's type, so
        // boolean field verbose needs setVerbose(boolean). A missing setter throws
        // NoSuchMethodException to the caller.
        method = reflectClass.getDeclaredMethod(setterMethod, type);
        method.setAccessible(true);

        // Boolean setters always get true whatever value holds, so a flag's presence switches it
        // on. Int values go through Integer.parseInt, and other field types are not set.
        if (int.class == type) {
            method.invoke(obj, Integer.parseInt(value));
        } else if (String.class == type) {
            method.invoke(obj, value);
        } else if (boolean.class == type) {
            method.invoke(obj, true);
        }
    }
}
