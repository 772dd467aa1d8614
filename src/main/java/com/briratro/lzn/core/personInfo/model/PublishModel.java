package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * One product link the user has submitted (my publish list).
 */
public class PublishModel implements Serializable {
}
