/*
 * One banner entry pairing an image URL with a page URL.
 */
package com.ralvivia.net.response.course;

public class BannerVo {
    public String imgUrl;
    public String pageUrl;
}
