/*
 * Collects everything learned about one type: processors set its header fields, fill its
 * attribute, method and relation lists and add Android facts through getAndroid, and toJSON then
 * nests all of it under classInfo beside the action and project name. Every part is serialised
 * through its own toJSON, so the message mirrors the object tree at the moment of the call.
 */
package talbetec.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.reflect.reference.CtTypeReference;

import talbetec.structure.android.Android;

/**
 * Represents a class, an interface or an annotation type, sent to the viewer as a
 * createOrUpdateUML message
 *
 */
public class Entity {
	/**
	 * Sent as the message's action; buildEntity sets it to createOrUpdateUML.
	 */
	private String action = "";
	private String project = "";
	private String name = "";
	/**
	 * Qualified name, the key of the entity in the analysis maps
	 */
	private String location = "";
	/**
	 * "class", "interface", "enum", "annotation", "Activity" or "Fragment"
	 */
	private String type = "";
	private String packageName = "";
	private String visibility = "";
	private String jd = "";
	private String superClassName = "";
	/**
	 * Sent as its qualified name, or "" while unset; superClassName is sent separately, as given.
	 */
	private CtTypeReference superClass;
	private boolean isAbstract;
	private boolean isStatic;
	private boolean isFinal;
	/**
	 * Null until setInterfaces is called; toJSON then sends an empty array.
	 */
	private Set<CtTypeReference<?>> interfaces;
	private List<Annotation> annotations = new ArrayList<Annotation>();
	private List<Attribute> attributes = new ArrayList<Attribute>();
	private List<Method> methods = new ArrayList<Method>();
	private List<Relation> relations = new ArrayList<Relation>();
	/**
	 * Created with the entity and never replaced, since no setter exists, so getAndroid always
	 * returns the same object and additions to its lists are kept.
	 */
	private Android android = new Android();

	/**
	 * Generates the createOrUpdateUML message of the entity
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		JSONObject classInfo = new JSONObject();
		try {
			classInfo.put("name", name);
			classInfo.put("location", location);
			classInfo.put("type", type);
			classInfo.put("packageName", packageName);
			classInfo.put("visibility", visibility);
			classInfo.put("jd", jd);
			classInfo.put("superClassName", superClassName);
			classInfo.put("superClass", superClass == null ? "" : superClass.getQualifiedName());
			classInfo.put("abstract", isAbstract);
			classInfo.put("static", isStatic);
			classInfo.put("final", isFinal);
			JSONArray interfacesJSON = new JSONArray();
			if (interfaces != null) {
				for (CtTypeReference<?> i : interfaces) {
					interfacesJSON.put(i.getQualifiedName());
				}
			}
			classInfo.put("interfaces", interfacesJSON);
			// Each list must be non-null: setAnnotations, setAttributes or setRelations with null
			// would make the loop in toJSONArray throw a NullPointerException, which the
			// JSONException catch does not handle.
			classInfo.put("annotations", toJSONArray(annotations, Annotation::toJSON));
			classInfo.put("attributes", toJSONArray(attributes, Attribute::toJSON));
			classInfo.put("methods", toJSONArray(methods, Method::toJSON));
			classInfo.put("relations", toJSONArray(relations, Relation::toJSON));
			classInfo.put("android", android.toJSON());
			o.put("action", action);
			o.put("project", project);
			o.put("classInfo", classInfo);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Entity toJSON Exception", e);
		}
		return o;
	}

	/**
	 * Also used by Method; converts elements in list order, so an empty list gives [] and a list
	 * of two attributes gives an array of their two objects in that order.
	 */
	static <T> JSONArray toJSONArray(List<T> list, Function<T, JSONObject> toJSON) {
		JSONArray array = new JSONArray();
		for (T element : list) {
			array.put(toJSON.apply(element));
		}
		return array;
	}

	/**
	 * Exact, case-sensitive comparison over the current attributes; false when the list is empty.
	 */
	public boolean existAttributeByName(String name) {
		for (Attribute attribute : attributes) {
			if (attribute.getName().equals(name))
				return true;
		}
		return false;
	}

	public void addMethod(Method method) {
		methods.add(method);
	}

	public Android getAndroid() {
		return android;
	}
	/**
	 * Simple setters
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public void setSuperClassName(String superClassName) {
		this.superClassName = superClassName;
	}

	public void setSuperClass(CtTypeReference superClass) {
		this.superClass = superClass;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	/**
	 * Keeps the given set itself, so later changes to it show in the next toJSON.
	 */
	public void setInterfaces(Set<CtTypeReference<?>> interfaces) {
		this.interfaces = interfaces;
	}

	public void setAnnotations(List<Annotation> annotations) {
		this.annotations = annotations;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}
}
