/*
 * A Serializable holder for a chain's name, image URL, an integer result and a PUK string. Each
 * constructor fills a different subset of these, and the getters and setters give plain access to
 * all four.
 */
package com.net.netlunchmobile.Modal;

import java.io.Serializable;

public class Chain implements Serializable {
    private String NameChain;
    private String ImageUrl;
    private int result;
    private String PUK;
    public Chain(String nameChain, String imageUrl, int result) {
        NameChain = nameChain;
        ImageUrl = imageUrl;
        this.result=result;
    }

    /**
     * Name, image URL and PUK stay null.
     */
    public Chain(int result) {
        this.result = result;
    }

    /**
     * Name and image URL stay null.
     */
    public Chain(int result,String PUK) {
        this.PUK= PUK;
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getNameChain() {
        return NameChain;
    }

    public void setNameChain(String nameChain) {
        NameChain = nameChain;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getPUK() {
        return PUK;
    }

    public void setPUK(String PUK) {
        this.PUK = PUK;
    }
}
