/*
 * Receives Breadcrumb events through a single callback, onBreadcrumb.
 */
package unnamed;

public interface BreadcrumbListener {
    void onBreadcrumb(Breadcrumb breadcrumb);
}
