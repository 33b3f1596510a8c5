/*
 * ORMLite row holding one area name under a generated integer key. A new Area has id 0 until it is
 * saved, when ORMLite fills in the generated id.
 */
package com.example.dxmarketaide.dao.beandao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's current area, sent with /task/numberOptimize.
 */
@DatabaseTable(tableName = "Area")
public class Area {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;

    /**
     * ORMLite needs the no-argument constructor to build rows read from the table.
     */
    public Area() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
