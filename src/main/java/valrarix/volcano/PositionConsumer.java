/*
 * Single-method callback that takes a Vector3 position.
 */
package valrarix.volcano;

import valrarix._engine30.Vector3;

public interface PositionConsumer
{
	public void accept(Vector3 v);
}
