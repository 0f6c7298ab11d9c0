/*
 * Flat catalog answer: data lists entries with only an id and a name, the same master fields as
 * CataAndFilterModel but without the nested catword_id list.
 */
package com.evvenix.model;

import java.util.ArrayList;

/**
 * 栏目 (CatalogsService/all)
 */
public class CatalogModel extends BaseModel {
    private ArrayList<CatalogMasterModel> data;

    public ArrayList<CatalogMasterModel> getData() { return data; }
    public void setData(ArrayList<CatalogMasterModel> data) { this.data = data; }

    /**
     * Both fields are text, the id included.
     */
    public static class CatalogMasterModel {
        private String id;
        private String name;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
