package android.databinding;

/**
 * The per-app mapper that DataBindingUtil creates (the data-binding processor would generate it):
 * it merges the app's mapper, which brings in the library's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lorrilor.DataBinderMapperImpl());
    }
}
