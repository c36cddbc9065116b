// Plain stand-in for androidx.databinding's ViewDataBinding: only its name is used (a return
// type); used so the project's code can run here.
package androidx.databinding;

public abstract class ViewDataBinding {
}
