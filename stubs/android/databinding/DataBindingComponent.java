// Stands in for the data-binding runtime's DataBindingComponent (android.databinding, no registry serves it).
package android.databinding;

/**
 * Holder of binding adapters; the game's bindings take it and use none.
 */
public interface DataBindingComponent {
}
