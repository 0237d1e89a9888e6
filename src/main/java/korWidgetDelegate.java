/**
 * Passes painting to its owner with its own number as the argument, so the owner can tell its
 * delegates apart and draw for each.
 */
public class korWidgetDelegate extends korWidget
{
	private int id;

	public korWidgetDelegate(int id)
	{
		this.id = id;
	}

	public boolean message(int msg, int arg, Object data)
	{
		if (msg == MSG_WIDGET_PAINT) // paint
		{
			tossNowToParent(msg, id, data);
			return true;
		}
		return false;
	}
}
