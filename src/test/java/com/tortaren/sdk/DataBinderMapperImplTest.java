/*
 * Checks the data-binding mapper in one test: it must name exactly two dependency mappers, in a
 * fixed order, and map only binding id 0. It must resolve no layout id or binder for the
 * back-screen layout.
 */
package com.tortaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBinderMapperImplTest {

    @Test
    public void listsDependenciesAndMapsOnlyAll() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        List<String> dependencies = new ArrayList<>();
        // Class names rather than instances are collected, so the comparison with a List checks
        // both which two mappers come back and their order.
        for (DataBinderMapper dependency : mapper.collectDependencies()) dependencies.add(dependency.getClass().getName());
        assertEquals(List.of("androidx.databinding.library.baseAdapters.DataBinderMapperImpl",
                "com.outside.patch.DataBinderMapperImpl"), dependencies);

        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
        // The generated-style tag of the back screen's layout still yields 0, the same as null, so
        // this mapper is expected to know no layout by tag.
        assertEquals(0, mapper.getLayoutId("layout/qfq_ex_activity_back_0"));
        assertEquals(0, mapper.getLayoutId(null));
        View view = new View(RuntimeEnvironment.getApplication());
        // The single-view, view-array and empty-array overloads must all give null for the
        // back-screen layout, so binding it is left to the dependency mappers or to none.
        assertNull(mapper.getDataBinder(null, view, R.layout.qfq_ex_activity_back));
        assertNull(mapper.getDataBinder(null, new View[] {view}, R.layout.qfq_ex_activity_back));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.qfq_ex_activity_back));
    }
}
