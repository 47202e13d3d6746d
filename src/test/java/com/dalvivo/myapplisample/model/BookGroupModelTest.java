package com.dalvivo.myapplisample.model;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalvivo.myapplisample.entity.BookGroup;

import java.util.List;

import jp.co.gallavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookGroupModelTest {

	@Test
	public void threeShelvesListedInTheirOrder() {
		Context context = RuntimeEnvironment.getApplication();
		BookGroupModel model = BookGroupModel.getInstance(context);
		List<BookGroup> groups = model.getBookGroups();
		assertEquals(3, groups.size());
		assertEquals(0, groups.get(0).getID());
		assertEquals(context.getString(R.string.util_outer_label_bookshelfname1), groups.get(0).getBookGroupName());
		groups.get(0).setSortNo(3);
		model.updateBookGroup(groups.get(0));
		groups.get(2).setSortNo(1);
		model.updateBookGroup(groups.get(2));
		groups = model.getBookGroups();
		assertEquals(2, groups.get(0).getID());
		assertEquals(context.getString(R.string.util_outer_label_bookshelfname3), groups.get(0).getBookGroupName());
		assertEquals(0, groups.get(2).getID());
	}
}
