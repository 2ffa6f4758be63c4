package android.databinding;

/**
 * The component interface that the data binding compiler would generate; the app binds no
 * adapters through a component, so it is empty.
 */
public interface DataBindingComponent {
}
