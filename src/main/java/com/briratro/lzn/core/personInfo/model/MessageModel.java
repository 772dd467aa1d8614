package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One entry of the message centre list.
 */
public class MessageModel implements Serializable {
}
