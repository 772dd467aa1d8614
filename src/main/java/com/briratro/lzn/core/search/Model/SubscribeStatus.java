/*
 * Holds a single public subscribe flag, which is false until assigned.
 */
package com.briratro.lzn.core.search.Model;

import java.io.Serializable;

public class SubscribeStatus  implements  Serializable{

    public boolean subscribe;
}
