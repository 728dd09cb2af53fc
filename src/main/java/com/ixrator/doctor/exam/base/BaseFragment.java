/*
 * Inflates the subclass layout and calls initData after every view creation, so initData may run
 * again when the fragment's view is rebuilt.
 */
package com.ixrator.doctor.exam.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the home tabs: inflates getLayoutId() and calls initData once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from attach so subclasses have a context before their view exists.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}
