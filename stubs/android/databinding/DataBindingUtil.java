// Stands in for the data-binding runtime's DataBindingUtil and its generated layout mapper (android.databinding, no registry serves it).
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norrorel.utils.wordcookies.binding.InsetLayoutBinding;
import com.norrorel.utils.wordcookies.binding.LetterItemBinding;
import com.norrorel.utils.wordcookies.binding.WordItemBinding;
import com.norrorel.utils.wordcookies.binding.WordSpaceItemBinding;

/**
 * Makes the binding of an inflated layout, chosen by the root's "layout/..._0" tag.
 */
public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        if (tag instanceof ViewDataBinding) {
            return (T) tag;
        }
        if ("layout/word_item_0".equals(tag)) {
            return (T) WordItemBinding.bind(root, null);
        } else if ("layout/letter_item_0".equals(tag)) {
            return (T) LetterItemBinding.bind(root, null);
        } else if ("layout/word_space_item_0".equals(tag)) {
            return (T) WordSpaceItemBinding.bind(root, null);
        } else if ("layout/inset_layout_0".equals(tag)) {
            return (T) InsetLayoutBinding.bind(root, null);
        }
        throw new IllegalArgumentException("View is not a binding layout: " + tag);
    }

    /** Sets the layout as the activity's content and binds it. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0));
    }
}
