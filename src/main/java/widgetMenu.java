public class widgetMenu extends korWidgetMenu {
	public boolean bMenuPopping;

	@Override
	public boolean message(int msg, int data1, Object data2) {
		if (msg == 2048 && bMenuPopping)
			return true;

		if (super.message(msg, data1, data2))
			return true;

		switch (msg) {
		case 8192: {
			bMenuPopping = false;
		}
			break;

		// forward these messages to the parent
		case 8208:
		case 8209:
		case 8210:
		case 8211:
		case 8212:
		case 8213:
		case 8214:
		case 8215: {
			tossNowToParent(msg, data1, data2);
		}
			return true;
		}

		return false;
	}

}
