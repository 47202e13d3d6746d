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
		Context c = RuntimeEnvironment.getApplication();
		BookGroupModel m = BookGroupModel.getInstance(c);
		List<BookGroup> l = m.getBookGroups();
		assertEquals(3, l.size());
		assertEquals(0, l.get(0).getID());
		assertEquals(c.getString(R.string.util_outer_label_bookshelfname1), l.get(0).getBookGroupName());
		l.get(0).setSortNo(3);
		m.updateBookGroup(l.get(0));
		l.get(2).setSortNo(1);
		m.updateBookGroup(l.get(2));
		l = m.getBookGroups();
		assertEquals(2, l.get(0).getID());
		assertEquals(c.getString(R.string.util_outer_label_bookshelfname3), l.get(0).getBookGroupName());
		assertEquals(0, l.get(2).getID());
	}
}
