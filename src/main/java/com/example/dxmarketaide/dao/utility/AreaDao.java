package com.example.dxmarketaide.dao.utility;

import android.content.Context;

import com.example.dxmarketaide.dao.beandao.Area;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AreaDao {
    private Dao<Area, Integer> dao;

    public AreaDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(Area.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a new area, or updates the stored one whose id it carries.
     */
    public void insert(Area area) {
        try {
            dao.createOrUpdate(area);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved areas in the order they were saved; the current one is the last.
     */
    public List<Area> queryAll() {
        List<Area> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
