/*
 * Stand-in for the base class of objects passed between screens by the object-passing
 * Navigator. That library is not identified and no registry serves it; written from the app's
 * callers. Serializable, so a passed object can travel in the Intent that starts the screen.
 */
package navigator;

import java.io.Serializable;

public abstract class NavigatorObject implements Serializable {
}
