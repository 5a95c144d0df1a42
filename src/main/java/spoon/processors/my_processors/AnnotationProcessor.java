package spoon.processors.my_processors;

import java.util.HashMap;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtAnnotationType;

import talbetec.TalbeTecProject;
import talbetec.structure.Entity;

/**
 * Builds one Entity per annotation type and stores it in the map under its qualified name. Its
 * elements are added as methods by MethodProcessor.
 */
public class AnnotationProcessor extends AbstractProcessor<CtAnnotationType> {

	HashMap<String, Entity> map;
	TalbeTecProject project;

	public AnnotationProcessor(HashMap<String, Entity> map, TalbeTecProject project) {
		this.map = map;
		this.project = project;
	}

	@Override
	public void process(CtAnnotationType element) {
		map.put(element.getQualifiedName(), InterfaceProcessor.buildEntity(element, "annotation", project));
	}
}
