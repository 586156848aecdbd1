// Stand-in for JourneyMap's ClientPlugin annotation (marks a mod's JourneyMap plugin class).
package journeymap.client.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClientPlugin {
}
