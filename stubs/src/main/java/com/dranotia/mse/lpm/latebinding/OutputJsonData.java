// Stand-in for the maker's late-binding library (not available): the JSON that late binding returns.
package com.dranotia.mse.lpm.latebinding;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * result is "success" when the output file was written, else "failure" with errorMessage; options
 * holds one entry per requested option, in request order.
 */
@Getter
@Setter
public class OutputJsonData {

    private String result;
    private String errorMessage;
    private List<ResponseOption> options;
}
