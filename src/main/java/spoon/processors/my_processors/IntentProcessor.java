/*
 * Records Android intent creations: for each two-argument constructor call of
 * android.content.Intent inside a class that already has an entity in the shared map, it builds an
 * Intent naming the target class, the enclosing type and method and the variable that receives it,
 * and appends it to that entity's Android facts. A missing entity makes it skip the call, so
 * entities must be in the map before this processor runs.
 */
package spoon.processors.my_processors;

import java.util.HashMap;
import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;

import talbetec.TalbeTecUtils;
import talbetec.structure.Entity;
import talbetec.structure.android.Intent;

/**
 * Adds each new android.content.Intent(context, Target.class) to the entity of the class that
 * creates it.
 */
public class IntentProcessor extends AbstractProcessor<CtConstructorCall> {

	HashMap<String, Entity> map;

	public IntentProcessor(HashMap<String, Entity> map) {
		this.map = map;
	}

	@Override
	public void process(CtConstructorCall element) {
		List<CtExpression<?>> arguments = element.getArguments();
		Entity entity = map.get(TalbeTecUtils.getClassQualifiedName(element));
		if (entity == null || arguments.size() != 2
				|| !"android.content.Intent".equals(element.getType().getQualifiedName()))
			return;

		Intent intent = new Intent();
		// Target.class reads the field "class" of Target.
		if (arguments.get(1) instanceof CtFieldRead)
			intent.setClassCibleName(((CtFieldRead<?>) arguments.get(1)).getVariable().getDeclaringType().getSimpleName());
		intent.setClassName(element.getParent(CtType.class).getSimpleName());
		// Null when the call sits outside any method, such as in a field initializer or a
		// constructor, and the method name then stays unset.
		CtMethod<?> method = element.getParent(CtMethod.class);
		if (method != null)
			intent.setMethodName(method.getSimpleName());
		// Example: Intent i = new Intent(this, Detail.class) gives the name i; an assignment gives
		// the printed assigned expression; an Intent passed straight to another call keeps no
		// name.
		CtElement parent = element.getParent();
		if (parent instanceof CtLocalVariable)
			intent.setName(((CtLocalVariable<?>) parent).getSimpleName());
		else if (parent instanceof CtAssignment)
			intent.setName(((CtAssignment<?, ?>) parent).getAssigned().toString());
		entity.getAndroid().getIntents().add(intent);
	}
}
