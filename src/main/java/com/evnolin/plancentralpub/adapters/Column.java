package com.evnolin.plancentralpub.adapters;

import android.view.View;

import com.evnolin.plancentralpub.classes.ActivityBoardItemFields;

import java.util.ArrayList;

/**
 * One column of a board: its data (header object, the cards' fields or plain objects) and the
 * views BoardViewAdapter.createColumns builds for it. views holds one wrapper per card, in the
 * order shown; the board keeps it in step while a card is dragged.
 */
public class Column {
    public Object header_object;
    public ArrayList<ActivityBoardItemFields> actFields = new ArrayList<>();
    public ArrayList<Object> objects = new ArrayList<>();

    public View header;
    public View footer;
    public ArrayList<View> views = new ArrayList<>();
}
