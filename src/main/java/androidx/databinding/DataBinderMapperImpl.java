/*
 * Registers the app package's generated mapper in the merged mapper when this is built, so layout
 * lookups reach the app's own bindings.
 */
package androidx.databinding;

/**
 * The per-app entry mapper the data binding compiler generates; DataBindingUtil loads it by this name and it
 * hands on to the app's own mapper, which collects the libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dortedex.avhs.DataBinderMapperImpl());
    }
}
