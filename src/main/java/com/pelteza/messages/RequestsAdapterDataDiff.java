/*
 * Describes one change found at a list position: the whole item replaced, or a new photo URL.
 */
package com.pelteza.messages;

public class RequestsAdapterDataDiff
{
    public String photoUrl;
    public boolean itemChanged;
    public boolean photoChanged;
    public int position;

    public RequestsAdapterDataDiff(int position)
    {

        this.position = position;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }
}
