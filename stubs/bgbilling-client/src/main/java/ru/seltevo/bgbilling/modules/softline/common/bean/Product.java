/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** A product of the catalogue, with its price per period. */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int categoryId;
    private String title;
    private String description;
    private BigDecimal price;
    private ProductPeriodType periodType;
    private int amountOfDays;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public ProductPeriodType getPeriodType() {
        return periodType;
    }

    public void setPeriodType(ProductPeriodType periodType) {
        this.periodType = periodType;
    }

    public int getAmountOfDays() {
        return amountOfDays;
    }

    public void setAmountOfDays(int amountOfDays) {
        this.amountOfDays = amountOfDays;
    }
}
