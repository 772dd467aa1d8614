/*
 * Public fields pair an HTML string with a nullable Integer height.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;

public class HomeHtmlModel implements Serializable {

    public Integer height;
    public String html;

}
