package com.lorrilix.bollywoodfilms.models;

/**
 * Nav drawer option
 * <p/>
 * Base class for a nav drawer list item
 */
public class NavDrawerOption {

    /**
     * No setters exist, so the label and both image ids are fixed at construction.
     */
    private String option;
    private int    imgRes;
    private int    selectImg;

    /**
     * imgRes and selectImg are int resource ids and are stored unchecked.
     */
    public NavDrawerOption(String option, int imgRes, int selectImg) {
        this.option = option;
        this.imgRes = imgRes;
        this.selectImg = selectImg;
    }

    /**
     * Returns the option for this item
     *
     * @return The option
     */
    public String getOption() {
        return option;
    }


    public int getImgRes() {
        return imgRes;
    }


    public int getSelectImg() {
        return selectImg;
    }
}
