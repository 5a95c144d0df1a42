/*
 * A Spoon processor that is run once per class of the model: each call builds a new Entity from
 * the class's modifiers, fields, relations, constructors and Android traits, then stores it in the
 * map under the qualified name. The entity field holds the entity under construction, and the
 * helpers write into it or read it during process, so their order matters. For example,
 * getDatabase looks up columns among the attributes that were set earlier. A class whose simple
 * name is on the exclusion list gets no map entry. getAttributes and getAnnotations are static and
 * take any CtType.
 */
package spoon.processors.my_processors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import spoon.processing.AbstractProcessor;
import spoon.processors.android_reserved_classes.AndroidSpecifications;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtExpression;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.Filter;
import spoon.support.reflect.declaration.CtConstructorImpl;
import spoon.support.reflect.declaration.CtParameterImpl;

import talbetec.TalbeTecProject;
import talbetec.TalbeTecUtils;
import talbetec.structure.Annotation;
import talbetec.structure.Attribute;
import talbetec.structure.Entity;
import talbetec.structure.Method;
import talbetec.structure.Parameter;
import talbetec.structure.Relation;
import talbetec.structure.Type;
import talbetec.structure.android.Database;
import talbetec.structure.android.Widget;

public class ClassProcessor extends AbstractProcessor<CtClass> {

	/**
	 * Supplied by the caller in the first two constructors. process puts one entry per class, and
	 * a later class with the same qualified name replaces the earlier entry.
	 */
	HashMap<String, Entity> map;
	AndroidSpecifications.ExcludeClass class_excludes;
	/**
	 * Replaced at the start of every process call; getRelations, addConstructors and getDatabase
	 * read or write it.
	 */
	Entity entity;
	/**
	 * Only the constructor that takes a project sets this, and process then stamps the project
	 * name on each entity.
	 */
	boolean projectDefined = false;
	TalbeTecProject project;

	public ClassProcessor(HashMap<String, Entity> map, TalbeTecProject project) {

		this.map = map;
		class_excludes = new AndroidSpecifications.ExcludeClass();
		entity = new Entity();
		projectDefined = true;
		this.project = project;
	}

	/**
	 * The project stays null and projectDefined stays false, so entities get no project name.
	 */
	public ClassProcessor(HashMap<String, Entity> map) {

		this.map = map;
		class_excludes = new AndroidSpecifications.ExcludeClass();
		entity = new Entity();
	}

	/**
	 * Uses a map of its own, which the class exposes through no method.
	 */
	public ClassProcessor() {
		map = new HashMap<String, Entity>();
		class_excludes = new AndroidSpecifications.ExcludeClass();
		entity = new Entity();
	}

	/**
	 * The access keyword among the modifiers, whatever their order. With none, as for an empty set,
	 * the result is "package", as it is for classes and constructors.
	 */
	private static String visibilityOfAttribute(Set<ModifierKind> set) {
		String visibility = "";

		Iterator<ModifierKind> it = set.iterator();
		if (set.isEmpty()) {
			return "package";
		}
		while (it.hasNext()) {
			visibility = it.next().toString();
			// Non-access modifiers such as static or final are passed over, so {static, private}
			// yields "private".
			if ("public".equals(visibility) || "protected".equals(visibility) || "private".equals(visibility))
				return visibility;
		}

		return "package";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(CtClass element) {
		// Reset even for excluded classes, so nothing from the previous class carries over.
		entity = new Entity();

		if (!class_excludes.is_exclude(element.getSimpleName())) {

			String location = element.getQualifiedName();

			entity.setName(element.getSimpleName());
			entity.setAbstract(isAbstract(element));
			entity.setInterfaces(element.getSuperInterfaces());
			entity.setStatic(isStatic(element));
			entity.setAnnotations(getAnnotations(element));
			entity.setType(getType(element));
			entity.setLocation(element.getQualifiedName());
			// This must come before getDatabase, which matches references against these attributes
			// by name.
			entity.setAttributes(getAttributes(element));
			// The check is a substring test on the printed modifier set.
			entity.setFinal(element.getModifiers().toString().contains(
					"final"));
			// getRelations also sets superClassName and superClass on the entity as a side effect.
			entity.setRelations(getRelations(element));
			entity.setAction("createOrUpdateUML");
			if (projectDefined) {
				entity.setProject(project.getName());
			}
			// Adding constructors as methodes
			addConstructors(element);
			entity.getAndroid().setDataBaseOpenHandler(
					isDataBaseOpenHandler(element));
			entity.getAndroid().setWidgets(getWidgetsList(element));
			// Only a class whose direct superclass is SQLiteOpenHelper gets a database
			// description.
			if (isDataBaseOpenHandler(element)) {
				entity.getAndroid().setDatabase(getDatabase(element));
			}
			if (element.getPackage() != null) {
				entity.setPackageName(element.getPackage().getSimpleName());
			}
			entity.setJd(element.getDocComment());

			if (element.getSuperclass() != null) {
				entity.setSuperClassName(element.getSuperclass()
						.getSimpleName());
			}
			// A class with no access modifier is reported as "package".
			if (element.getVisibility() != null) {
				entity.setVisibility(element.getVisibility().toString());
			} else {
				entity.setVisibility("package");
			}

			// Every class that is not excluded ends up here.
			map.put(location, entity);

		}
	}

	/**
	 * Selects fields by the printed type prefix, so android.widget.Button btn gives a widget named
	 * btn of type android.widget.Button.
	 */
	private List<Widget> getWidgetsList(CtClass element) {
		List<Widget> widgets = new ArrayList<Widget>();
		Collection<CtField> attrs = element.getFields();
		for (CtField field : attrs) {
			if (field.getType().toString().startsWith("android.widget")) {
				Widget widget = new Widget();
				widget.setVariableName(field.getSimpleName());
				widget.setWidgetType(field.getType().toString());
				widgets.add(widget);
			}
		}
		return widgets;
	}

	private Database getDatabase(CtClass element) {
		Database database = new Database();
		Collection<CtField> attrs = element.getFields();
		for (CtField field : attrs) {
			try {
				// From a field whose source mentions create, every reference naming an attribute
				// is collected. For CREATE = "create table " + TABLE + "(" + COL_ID + "," +
				// COL_NAME + ")", the name is TABLE and the columns are [COL_ID, COL_NAME]. Each
				// such field gives its own table, and a later one replaces an earlier one.
				if (field.toString().contains("create")
						|| field.toString().contains("CREATE")) {
					List<String> columns = new ArrayList<String>();
					List<CtReference> elements = field
							.getElements(new Filter<CtReference>() {
								// Accepts every reference inside the field; the name check below
								// does the filtering.
								public boolean matches(CtReference element) {

									return true;
								}
							});

					for (CtReference ref : elements) {
						// Only references whose simple name matches an attribute of the current
						// entity count as table or column names.
						if (entity.existAttributeByName(ref.getSimpleName())) {
							columns.add(ref.getSimpleName());
						}
					}
					// If no reference matched, get(0) throws, the catch below logs it, and the
					// database keeps what earlier fields set.
					database.setName(columns.get(0));
					columns.remove(0);
					database.setColumns(columns);
				}

			} catch (Exception e) {
				Logger.getRootLogger().warn("ClassProcessor Exception", e);
			}

		}

		return database;
	}

	/**
	 * Compares the printed direct superclass exactly, so a class that extends a subclass of
	 * SQLiteOpenHelper does not match.
	 */
	private boolean isDataBaseOpenHandler(CtClass element) {
		try {
			if (element.getSuperclass() != null
					&& "android.database.sqlite.SQLiteOpenHelper".equals(element
					.getSuperclass().toString())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.getRootLogger().warn("ClassProcessor Exception", e);
		}
		return false;
	}

	private void addConstructors(CtClass element) {

		// Each constructor becomes a Method named after the class, with an empty return type and
		// no abstract, final, static or synchronized flag.
		for (CtConstructorImpl constructor : (Set<CtConstructorImpl>) element.getConstructors()) {

			Method methode = new Method();
			methode.setAbstract(false);
			methode.setConstructor(true);
			methode.setFinal(false);
			methode.setJavadoc(constructor.getPosition().toString());
			methode.setName(element.getSimpleName());

			ArrayList<Parameter> parameters = new ArrayList<Parameter>();

			List<CtParameterImpl> params = constructor.getParameters();

			for (CtParameterImpl param : params) {
				// Each parameter keeps its name, the simple name of its type and a Type object
				// built from the type reference.
				parameters.add(new Parameter(param.getSimpleName(),
						TalbeTecUtils.getTypeSimpleName(param.getType()), new Type(param.getType())));
			}

			methode.setParameters(parameters);
			methode.setStatic(false);
			methode.setSynchronised(false);
			methode.setType("");
			methode.setVisibility(
					constructor.getVisibility() != null ? constructor.getVisibility()
							.toString() : "package");
			try {
				methode.setLine(constructor.getPosition().getLine() + "");
			} catch (Exception e) {
				// The implicit constructor of a class that declares none has no source position.
				Logger.getRootLogger().warn("ClassProcessor addConstructors setLine Exception", e);
			}

			// Execution details are added only when the constructor has a body.
			if (constructor.getBody() != null)
				MethodProcessor.addExecutionToMethod(methode, constructor.getBody());
			entity.addMethod(methode);

		}

	}

	/**
	 * Builds one association per field, one generalization for the superclass and one
	 * implementation per interface, all starting from this class.
	 */
	private List<Relation> getRelations(CtClass element) {
		ArrayList<Relation> relations = new ArrayList<Relation>();
		Collection<CtFieldReference<?>> references = element
				.getDeclaredFields();

		for (CtFieldReference ref : references) {
			Relation relation = new Relation();
			relation.setCardinality("1");
			relation.setFromLocation(element.getQualifiedName());
			relation.setFromName(element.getSimpleName());

			CtTypeReference toType = ref.getType();
			// A generic field points at its first type argument with cardinality "*", and so does
			// an array field at its component type. For example, List<Book> and Book[] both give
			// an association to Book marked "*". For Map<String, Book>, the target is String.
			if (!toType.getActualTypeArguments().isEmpty()) {
				toType = (CtTypeReference<?>) toType.getActualTypeArguments()
						.get(0);
				relation.setCardinality("*");
			} else if (toType instanceof CtArrayTypeReference<?>) {
				CtArrayTypeReference<?> arrType = (CtArrayTypeReference<?>) toType;
				toType = arrType.getArrayType();
				relation.setCardinality("*");
			}

			relation.setToLocation(toType.getQualifiedName());
			relation.setToName(toType.getSimpleName());
			relation.setType("association");
			relations.add(relation);
		}
		// Skipped when Spoon reports no superclass.
		if (element.getSuperclass() != null) {

			Relation relation = new Relation();
			relation.setCardinality("1");
			relation.setFromLocation(element.getQualifiedName());
			relation.setFromName(element.getSimpleName());
			relation.setToLocation(element.getSuperclass().getQualifiedName());
			relation.setToName(element.getSuperclass().getSimpleName());
			relation.setType("generalization");
			relations.add(relation);
			entity.setSuperClassName(element.getSuperclass().getSimpleName());
			entity.setSuperClass(element.getSuperclass());
		}
		Set<CtTypeReference<?>> interfaces = element.getSuperInterfaces();
		for (CtTypeReference interf : interfaces) {
			Relation relation = new Relation();
			relation.setCardinality("1");
			relation.setFromLocation(element.getQualifiedName());
			relation.setFromName(element.getSimpleName());
			relation.setToName(interf.getSimpleName());
			relation.setToLocation(interf.getQualifiedName());
			relation.setType("implementation");
			relations.add(relation);
		}
		return relations;
	}

	/**
	 * Turns each field into an Attribute; a field without an initializer gets the string "null" as
	 * its value.
	 */
	static ArrayList<Attribute> getAttributes(CtType element) {

		Attribute attribute;
		ArrayList<Attribute> list = new ArrayList<Attribute>();
		Collection<CtField> attrs = element.getFields();

		for (CtField field : attrs) {

			attribute = new Attribute();

			if (field.getAssignment() != null) {
				attribute.setValue(field.getAssignment().toString());
			} else {
				attribute.setValue("null");
			}
			attribute.setType(TalbeTecUtils.getTypeSimpleName(field.getType()));
			attribute.setTypeO(new Type(field.getType()));
			// Each modifier flag is a substring test on the printed modifier set.
			attribute.setFinal(field.getModifiers().toString().contains("final"));
			attribute.setJavadoc(field.getDocComment());
			attribute.setName(field.getSimpleName());
			attribute.setStatic(field.getModifiers().toString().contains("static"));
			attribute.setSynchronised(field.getModifiers().toString().contains("synchronized"));
			attribute.setVisibility(visibilityOfAttribute(field.getModifiers()));
			attribute.setVolatile(field.getModifiers().toString().contains("volatile"));

			for (CtComment com : field.getComments()) {
				attribute.getComments().add(com.getContent());
			}

			list.add(attribute);
		}
		return list;

	}

	/**
	 * Returns "Activity" or "Fragment" for the listed direct superclasses. Otherwise it returns
	 * whichever of class, interface or enum occurs earliest in the printed source, or "" when none
	 * does.
	 */
	private String getType(CtClass element) {

		String first = "";
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		int position = 0;

		AndroidSpecifications.IsActivity isAct = new AndroidSpecifications.IsActivity();
		AndroidSpecifications.IsFragment isFrag = new AndroidSpecifications.IsFragment();

		if (element.getSuperclass() != null) {
			if (isAct.isActivity(element.getSuperclass().toString())) {
				return "Activity";
			} else if (isFrag.isFragment(element.getSuperclass().toString())) {
				return "Fragment";
			}
		}

		try {
			if (element.toString() != null) {
				if (element.toString().contains(" class ")) {
					map.put("class", element.toString().indexOf("class"));
				}
				if (element.toString().contains(" interface ")) {
					map.put("interface", element.toString().indexOf("interface"));
				}
				if (element.toString().contains(" enum ")) {
					map.put("enum", element.toString().indexOf("enum"));
				}
			}
		} catch (Exception e) {
			Logger.getRootLogger().warn("ClassProcessor Exception", e);
		}

		// Keep the kind whose keyword appears first in the source
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			// A position of 0 means nothing has been kept yet. For {class: 7, interface: 40},
			// class is taken at 7 and 40 is not smaller, so "class" wins in either iteration
			// order.
			if (position == 0 || position > entry.getValue()) {
				first = entry.getKey();
				position = entry.getValue();
			}
		}

		return first;

	}

	private boolean isAbstract(CtClass element) {
		Set<ModifierKind> modifiers = element.getModifiers();

		for (ModifierKind mod : modifiers) {
			// Substring test on each modifier's text.
			if (mod.toString().contains("abstract")) {
				return true;
			}
		}
		return false;
	}

	private boolean isStatic(CtClass element) {
		Set<ModifierKind> modifiers = element.getModifiers();

		for (ModifierKind mod : modifiers) {
			if (mod.toString().contains("static")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each annotation keeps its simple name, the position of the annotated element and the printed
	 * form of each value. A value whose printing throws is logged and left out of the map.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<Annotation> getAnnotations(CtType element) {

		Annotation anotation;
		ArrayList<Annotation> list = new ArrayList<Annotation>();

		for (CtAnnotation ano : (Collection<? extends CtAnnotation>) element
				.getAnnotations()) {
			Map<String, CtExpression> values = ano.getValues();

			HashMap<String, String> map = new HashMap<String, String>();
			for (Map.Entry<String, CtExpression> entry : values.entrySet()) {
				try {
					map.put(entry.getKey(), entry.getValue().toString());
				} catch (Exception e) {
					Logger.getRootLogger().warn("ClassProcessor Exception", e);
				}
			}

			anotation = new Annotation(ano.getAnnotationType().getSimpleName(),
					element.getPosition().toString(), map);
			list.add(anotation);

		}

		return list;

	}
}
