package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;

/**
 * A page of the main screen with the page menu, whose item makes it the start page. Pages with
 * more menu items inflate theirs before calling onCreateOptionsMenu here.
 */
abstract class Page extends FragmentConnection {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
