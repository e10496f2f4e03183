// Stand-in for androidx.viewbinding, which no registry here serves: the member the bindings use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
