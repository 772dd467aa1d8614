package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One user who liked a post; only the avatar is shown.
 */
public class WhoLikeModel implements Serializable {

    private String pic;

    public String getPic() {
        return pic;
    }
}
