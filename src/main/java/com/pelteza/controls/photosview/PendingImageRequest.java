/*
 * Bundles a pager position with a contact key and its SlideInfo; position is public and can
 * change, while the key and slide are fixed after construction.
 */
package com.pelteza.controls.photosview;

public class PendingImageRequest {
    public int position;
    private String contactKey;
    private SlideInfo slideInfo;
    public PendingImageRequest(int position, String contactKey, SlideInfo slideInfo) {
        this.position = position;
        this.contactKey = contactKey;
        this.slideInfo = slideInfo;
    }

    public SlideInfo getSlideInfo(){
        return slideInfo;
    }

    public String getKey() {return  contactKey;}
}
