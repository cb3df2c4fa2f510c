// Stand-in for the maker's late-binding library (not available): one requested option and how late binding handled it.
package com.dranotia.mse.lpm.latebinding;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An option by name with its value (Integer, Boolean or String). In a request, modification and
 * result may be null; in a late-binding output, result is "success" or "failure".
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ResponseOption {

    private String name;
    private Modification modification;
    private Object value;
    private String result;

    /**
     * How an option may be changed; written in lower case, as in parser options.
     */
    public enum Modification {
        SIMPLE("simple"),
        COMPLEX("complex"),
        DISABLED("disabled");

        private final String name;

        Modification(String name) {
            this.name = name;
        }

        @JsonValue
        public String getName() {
            return name;
        }
    }
}
