package spoon.processors.my_processors;

import java.util.HashMap;
import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;

import talbetec.TalbeTecUtils;
import talbetec.structure.Entity;
import talbetec.structure.android.FragmentLaunches;

/**
 * Adds each fragment transaction add or replace(containerId, fragment) to the entity of the class
 * that calls it.
 */
public class AndroidProcessor extends AbstractProcessor<CtInvocation> {

	HashMap<String, Entity> map;

	public AndroidProcessor(HashMap<String, Entity> map) {
		this.map = map;
	}

	@Override
	public void process(CtInvocation element) {
		String name = element.getExecutable().getSimpleName();
		List<CtExpression<?>> arguments = element.getArguments();
		Entity entity = map.get(TalbeTecUtils.getClassQualifiedName(element));
		if (entity == null || arguments.size() < 2 || !("add".equals(name) || "replace".equals(name))
				|| element.getTarget() == null)
			return;
		// Without the Android classes the transaction is known by its type, or else by the
		// beginTransaction() call that gives it.
		CtExpression<?> target = element.getTarget();
		boolean transaction = target.getType() != null
				? target.getType().getSimpleName().endsWith("FragmentTransaction")
				: target.toString().contains("beginTransaction()");
		if (!transaction)
			return;

		FragmentLaunches launch = new FragmentLaunches();
		launch.setXmlPlaceId(arguments.get(0).toString());
		launch.setFragmentName(arguments.get(1).getType() != null ? arguments.get(1).getType().getSimpleName() : arguments.get(1).toString());
		entity.getAndroid().getFragmentLaunches().add(launch);
	}
}
