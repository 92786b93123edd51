/*
 * Adds the app module's pathway.schoox mapper to the merged set when constructed, so lookups go
 * through it.
 */
package androidx.databinding;

// What the data binding build generates: the merged mapper that DataBindingUtil instantiates.
public class DataBinderMapperImpl extends MergedDataBinderMapper
{
	DataBinderMapperImpl()
	{
		addMapper(new pathway.schoox.DataBinderMapperImpl());
	}
}
