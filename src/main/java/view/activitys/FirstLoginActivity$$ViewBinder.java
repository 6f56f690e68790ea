/*
 * Connects FirstLoginActivity's fields to the views in its layout, in the form ButterKnife expects
 * for its generated binders. bind looks up each view by id in source, casts it to the field's type
 * and assigns it straight to the target. It also routes clicks on the continue view to the
 * target's txt_continue method. unbind later clears the same fields so the target stops holding
 * the views.
 */
package view.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evnolin.plancentralpub.R;

/**
 * The type parameter lets the same binder serve FirstLoginActivity or any subclass of it.
 */
public class FirstLoginActivity$$ViewBinder<T extends FirstLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception that carries the quoted description when the id
        // is not in the layout, so every field here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.edt_project_name, "field 'edt_project_name'");
        target.edt_project_name = finder.castView(view, R.id.edt_project_name, "field 'edt_project_name'");
        view = finder.findRequiredView(source, R.id.edt_email_1, "field 'edt_email_1'");
        target.edt_email_1 = finder.castView(view, R.id.edt_email_1, "field 'edt_email_1'");
        view = finder.findRequiredView(source, R.id.edt_email_2, "field 'edt_email_2'");
        target.edt_email_2 = finder.castView(view, R.id.edt_email_2, "field 'edt_email_2'");
        view = finder.findRequiredView(source, R.id.edt_email_3, "field 'edt_email_3'");
        target.edt_email_3 = finder.castView(view, R.id.edt_email_3, "field 'edt_email_3'");
        view = finder.findRequiredView(source, R.id.edt_name_1, "field 'edt_name_1'");
        target.edt_name_1 = finder.castView(view, R.id.edt_name_1, "field 'edt_name_1'");
        view = finder.findRequiredView(source, R.id.edt_name_2, "field 'edt_name_2'");
        target.edt_name_2 = finder.castView(view, R.id.edt_name_2, "field 'edt_name_2'");
        view = finder.findRequiredView(source, R.id.edt_name_3, "field 'edt_name_3'");
        target.edt_name_3 = finder.castView(view, R.id.edt_name_3, "field 'edt_name_3'");
        view = finder.findRequiredView(source, R.id.txt_tile, "field 'txt_tile'");
        target.txt_tile = finder.castView(view, R.id.txt_tile, "field 'txt_tile'");
        view = finder.findRequiredView(source, R.id.txt_description, "field 'txt_description'");
        target.txt_description = finder.castView(view, R.id.txt_description, "field 'txt_description'");
        view = finder.findRequiredView(source, R.id.txt_step1, "field 'txt_step1'");
        target.txt_step1 = finder.castView(view, R.id.txt_step1, "field 'txt_step1'");
        view = finder.findRequiredView(source, R.id.txt_step2, "field 'txt_step2'");
        target.txt_step2 = finder.castView(view, R.id.txt_step2, "field 'txt_step2'");
        view = finder.findRequiredView(source, R.id.txt_step3, "field 'txt_step3'");
        target.txt_step3 = finder.castView(view, R.id.txt_step3, "field 'txt_step3'");
        // This one view backs both a field and a click method, which is why the description names
        // both.
        view = finder.findRequiredView(source, R.id.txt_continue, "field 'txt_continue' and method 'txt_continue'");
        target.txt_continue = finder.castView(view, R.id.txt_continue, "field 'txt_continue'");
        // The debouncing listener drops clicks that arrive while an earlier click is still being
        // handled, so a quick double tap calls txt_continue only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.txt_continue(p0);
            }
        });
    }

    /**
     * Nulls every field that bind assigned, in the same order, so the activity no longer
     * references its views after unbinding.
     */
    @Override public void unbind(T target) {
        target.edt_project_name = null;
        target.edt_email_1 = null;
        target.edt_email_2 = null;
        target.edt_email_3 = null;
        target.edt_name_1 = null;
        target.edt_name_2 = null;
        target.edt_name_3 = null;
        target.txt_tile = null;
        target.txt_description = null;
        target.txt_step1 = null;
        target.txt_step2 = null;
        target.txt_step3 = null;
        target.txt_continue = null;
    }
}
