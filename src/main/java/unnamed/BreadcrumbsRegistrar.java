/*
 * Logs a fixed message for every breadcrumb it receives and ignores the breadcrumb.
 */
package unnamed;

public class BreadcrumbsRegistrar implements BreadcrumbListener {
    
    @Override
    public void onBreadcrumb(Breadcrumb breadcrumb) {
        Logger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
