package android.databinding;

/**
 * The entry mapper that DataBindingUtil loads by this name; as the data binding compiler would,
 * it registers the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.app.posterity.DataBinderMapperImpl());
    }
}
