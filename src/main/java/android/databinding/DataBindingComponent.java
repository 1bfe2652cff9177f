package android.databinding;

/**
 * The per-app component interface the data-binding processor generates. This app binds no
 * adapters of its own, so it has no members.
 */
public interface DataBindingComponent {
}
