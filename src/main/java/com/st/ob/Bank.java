package com.st.ob;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank of the OB.
 */
public class Bank {

    private List<Category> categories;

    /**
     * Constructor of Bank.
     *
     * @param categories list of categories
     */
    public Bank(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }

}
