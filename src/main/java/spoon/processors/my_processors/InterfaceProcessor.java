/*
 * Turns each interface into an Entity and stores it in the shared map under its qualified name,
 * replacing any entity already stored under that name. buildEntity is shared with
 * AnnotationProcessor, which passes "annotation" as the type, so both kinds get the same fields
 * and the same createOrUpdateUML action.
 */
package spoon.processors.my_processors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;

import talbetec.TalbeTecProject;
import talbetec.structure.Entity;
import talbetec.structure.Relation;

/**
 * Builds one Entity per interface and stores it in the map under the interface's qualified name.
 * Its methods are added by MethodProcessor.
 */
public class InterfaceProcessor extends AbstractProcessor<CtInterface> {

	HashMap<String, Entity> map;
	TalbeTecProject project;

	public InterfaceProcessor(HashMap<String, Entity> map, TalbeTecProject project) {
		this.map = map;
		this.project = project;
	}

	@Override
	public void process(CtInterface element) {
		map.put(element.getQualifiedName(), buildEntity(element, "interface", project));
	}

	/**
	 * Builds the entity of an interface or an annotation type as ClassProcessor builds a class's.
	 * Each super interface gives a generalization.
	 */
	@SuppressWarnings("unchecked")
	static Entity buildEntity(CtType<?> element, String type, TalbeTecProject project) {
		Entity entity = new Entity();
		entity.setName(element.getSimpleName());
		entity.setLocation(element.getQualifiedName());
		entity.setType(type);
		entity.setAction("createOrUpdateUML");
		entity.setProject(project.getName());
		entity.setAbstract(element.isAbstract());
		entity.setStatic(element.isStatic());
		entity.setFinal(element.isFinal());
		entity.setInterfaces(element.getSuperInterfaces());
		entity.setAnnotations(ClassProcessor.getAnnotations(element));
		entity.setAttributes(ClassProcessor.getAttributes(element));

		// One generalization per direct super interface, with cardinality "1"; interface A extends
		// B, C gives A to B and A to C, and an interface with no super interface gets an empty
		// list.
		List<Relation> relations = new ArrayList<Relation>();
		for (CtTypeReference<?> interf : element.getSuperInterfaces()) {
			Relation relation = new Relation();
			relation.setCardinality("1");
			relation.setFromLocation(element.getQualifiedName());
			relation.setFromName(element.getSimpleName());
			relation.setToName(interf.getSimpleName());
			relation.setToLocation(interf.getQualifiedName());
			relation.setType("generalization");
			relations.add(relation);
		}
		entity.setRelations(relations);

		// A type with no package keeps the package name "".
		if (element.getPackage() != null) {
			entity.setPackageName(element.getPackage().getSimpleName());
		}
		entity.setJd(element.getDocComment());
		// A type with no visibility modifier has null visibility and is sent as "package".
		entity.setVisibility(element.getVisibility() != null ? element.getVisibility().toString() : "package");
		return entity;
	}
}
