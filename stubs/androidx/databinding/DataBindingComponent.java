// Plain stand-in for androidx.databinding's DataBindingComponent: only its name is used (a
// parameter type); used so the project's code can run here.
package androidx.databinding;

public interface DataBindingComponent {
}
