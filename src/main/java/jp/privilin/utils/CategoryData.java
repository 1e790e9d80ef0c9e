/*
 * Plain holder for one category's drawable and string resource ids and its stamp category name,
 * filled once through the constructor and read through public fields. The fields are not final, so
 * any holder can change them after construction.
 */
package jp.privilin.utils;

public class CategoryData {

    public int categoryImageId;
    public int categoryStringId;
    public int templateIcon1Id;
    public int templateIcon2Id;
    public int templateImage1Id;
    public int templateImage2Id;
    public String stampCategory;

    public CategoryData(int categoryImageId, int categoryStringId, int templateIcon1Id, int templateIcon2Id, int templateImage2Id, String stampCategory) {

        this.categoryImageId = categoryImageId;
        this.categoryStringId = categoryStringId;
        this.templateIcon1Id = templateIcon1Id;
        this.templateIcon2Id = templateIcon2Id;
        this.templateImage1Id = templateIcon1Id;
        this.templateImage2Id = templateImage2Id;
        this.stampCategory = stampCategory;
    }
}
