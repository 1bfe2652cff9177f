package android.databinding;

/**
 * The mapper the data-binding processor generates for each app; DataBindingUtil creates it by this
 * name. It hands the app's layouts to com.lorrilor.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lorrilor.DataBinderMapperImpl());
    }
}
