/*
 * Maps no data-binding layouts of its own and only links in the base adapters mapper and the
 * core.schoox mapper through collectDependencies. getLayoutId returns 0 and convertBrIdToString
 * returns null for every input.
 */
package pathway.schoox;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
	@Override
	public List<DataBinderMapper> collectDependencies()
	{
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new core.schoox.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Empty, so get returns 0 for every layout id: the tag check below never throws, and both
	 * getDataBinder overloads always return null.
	 */
	private static final SparseIntArray viewIdTags = new SparseIntArray(0);

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
	{
		if (viewIdTags.get(layoutId) > 0)
		{
			if (view.getTag() == null)
			{
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId)
	{
		// A null or empty view array returns null before view[0] is read.
		if (view == null || view.length == 0)
		{
			return null;
		}

		if (viewIdTags.get(layoutId) > 0)
		{
			if (view[0].getTag() == null)
			{
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public int getLayoutId(String tag)
	{
		return 0;
	}

	@Override
	public String convertBrIdToString(int localId)
	{
		return null;
	}
}
