/*
 * Maps JSON text onto plain Java objects by reflection, and writes objects back out as JSON
 * strings. Reading goes through the public JSON and JSONArray overloads, which parse text with
 * org.json and pass a JSONObject to the private field walker. The walker sets each declared field
 * whose key is present, choosing a conversion by the field's type and recursing for lists and
 * nested objects. Writing walks the declared fields the same way, builds the text by string
 * concatenation and hands lists to ToArrayJSON_2. Field names become keys through key, and the
 * static flag D turns on Log output for both directions.
 */
package Fast.Helper;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	private final static String TAG = "JsonHelper";

	/**
	 * When true, the parse path logs every field it visits and any parse error through
	 * android.util.Log; being static, the setting applies to all callers at once.
	 */
	public static boolean D = false;
	
	
	/**
	 * The JSON key of a field: a leading "__" is dropped, an inner "__" stands for "-".
	 */
	private static String key(String name)
	{
		if(name.indexOf("__")==0)
		{
			// replace changes every "__", not only the leading one, so "__a__b" becomes "ab",
			// while "__id" becomes "id".
			name=name.replace("__", "");
		}
		if(name.indexOf("__")>0)
		{
			// Reached only for names with an inner "__", for example "content__type" becomes
			// "content-type".
			name=name.replace("__","-");
		}
		return name;
	}

	/**
	 * Fills an existing object in place and does nothing if either argument is null. Only fields
	 * declared on the runtime class itself are visited, not inherited ones. Each conversion has
	 * its own try, so a field that fails to convert keeps its old value and the loop moves on.
	 */
	private static void JSON(Object objModel, JSONObject json)
	{
		if(objModel == null || json == null)
		{
			return ;
		}
		Class<?> objClass=objModel.getClass();
		 Field[] fs = objClass.getDeclaredFields();
		 for(int i = 0 ; i < fs.length; i++){
            Field f = (Field)fs[i];
            // Lets private fields be read and written.
            f.setAccessible(true);
            String name = key(f.getName());
            Type type = f.getType();
            // Types are matched by the lowercased suffix of Class.toString(). For example, "class
            // java.lang.String" matches "string", primitive int is "int", and Integer matches
            // "java.lang.integer"; long, double and List are matched by class. The order of the
            // checks below therefore decides which branch wins.
            String typeName=type.toString().toLowerCase();
            String Value=null;
            
            // A missing key leaves the field at its current value instead of clearing it.
            if(!json.has(name))
            {
            	continue;
            }
            if(typeName.endsWith("string"))
        	{
            	try {
            
            		f.set(objModel,json.getString(name));
	            	} catch (Exception e) {
					e.printStackTrace();
					}
        	}
            else if(typeName.equals("int")
            		||typeName.endsWith("java.lang.integer")
            		)
            {
            	try {
            		
            		f.set(objModel,json.getInt(name));
            		} catch (Exception e) {
	            		e.printStackTrace();
					}
            }else if(typeName.endsWith("float"))
             {
            	try {
            		// The value is read as text and converted with Float.parseFloat, so text that
            		// is not a float number makes parseFloat throw and the field stays unchanged.
            		f.set(objModel,Float.parseFloat(json.getString(name)));
            		} catch (Exception e) {
	            		e.printStackTrace();
            	}
             }
            else if(type==long.class||type==Long.class)
            {
            	try {
            		f.set(objModel,json.getLong(name));
            		} catch (Exception e) {
	            		e.printStackTrace();
					}
            }
            else if(type==double.class||type==Double.class)
            {
            	try {
            		f.set(objModel,json.getDouble(name));
            		} catch (Exception e) {
	            		e.printStackTrace();
					}
            }
            else if(typeName.endsWith("boolean"))
            {
            	try{
            		// Boolean.parseBoolean gives true only for "true" in any letter case; any
            		// other text, such as "1", gives false.
            		f.set(objModel,Boolean.parseBoolean(json.getString(name)));
            		}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
            }
             else if(typeName.endsWith("java.util.date"))
             {
            	 // Only java.util.Date is filled here. Other types whose names end in "date" are
            	 // handled as objects below.
	            	 java.util.Date date=new java.util.Date();
	            	 try {
	            		 // If the date text cannot be converted, the exception is logged and the
	            		 // current time set on the line above is still assigned to the field.
	            		 date=DateTimeHelper.formatCsharpStrToDate(json.getString(name));
                     		} catch (Exception e1) {
                     			e1.printStackTrace();
                     		}
		
                     		try {
                     			f.set(objModel,date);
		 						} 
	            	 		catch (Exception e) {
			 			e.printStackTrace();
				 			}
             }
             else if(List.class.isAssignableFrom(f.getType()))
             {
            	 try
            	 {
	            	 List<Object> lObject=new ArrayList<Object>();
	            	 // getObjectEx reads the list's generic type argument to pick the element kind
	            	 // used in the switch below.
	            	 ObjectEx oe=getObjectEx(objModel,f);
	            	 JSONArray jArray = json.getJSONArray(name);
	            	
	            	 for(int x=0;x<jArray.length();x++)
	            	 {
	            		 // The element kind comes from the field's generic type argument. Objects
	            		 // are parsed recursively, while string and int elements are read as
	            		 // trimmed text, int elements stored as Integer, and blank entries are dropped.
	            		 switch(oe._type)
	            		 {
		            		 case CLASS:
		            			 // Each element is built through JSON(Class, String), which
		            			 // creates a fresh instance of the element class.
		            			 lObject.add(JSON(oe._class,jArray.getJSONObject(x).toString()));
		            			 break;
		            		 case STRING:
		            		 case INT:
		            			 Value=jArray.get(x).toString().trim();
		            			 if(!"".equals(Value))
		            			 {
		            				 // Integer.valueOf throws on non-numeric text such as "1.5";
		            				 // the empty catch below swallows it, so the whole list field
		            				 // keeps its previous value.
		            				 lObject.add(oe._type==ObjectType.INT?(Object)Integer.valueOf(Value):Value);
		            			 }
		            			 break;
		            		 default:
		            			 break;
	            		 }
	            	 }
	            	 // The field always receives a new ArrayList, so its declared type must accept
	            	 // an ArrayList.
	            	 f.set(objModel, lObject);
            	 }
            	 catch(Exception er)
            	 {
            	 }
             }
			 else if(type instanceof Class)
			 {
		        	try {
						// getJSONObject throws when the value is not an object, for example a JSON
						// null, and the field is then left as it was.
						JSONObject jObject = json.getJSONObject(name);
						Class<?> cCl=f.getType(); 
						// The nested value is a new instance; if its class has no usable
						// no-argument constructor, JSON(Class, String) returns null and the field
						// is set to null.
						Object cObject=JSON(cCl,jObject.toString());
	        			f.set(objModel,cObject); 
					} catch (Exception e) {
						e.printStackTrace();
					} 
			 }
	        	
        	try{
				// A null field makes toString throw, and the catch falls back to logging just the
				// name and type.
				if(D) Log.i(TAG, name + "=" + f.get(objModel).toString() + "=" + type);
        	}
        	catch(Exception e)
        	{
				if(D) Log.i(TAG, name +  "=" + type);
        	}
        }
		 
		 String typeName = objModel.getClass().getTypeParameters().toString();
		 if(D) Log.i(TAG + "-end Class",typeName);
	}
	
	/**
	 * If the text is not a valid JSON object, Json stays null and the walker returns without
	 * touching the object.
	 */
	public static void JSON(Object objModel,String jsonString)
	{
		if(objModel.getClass() instanceof Class)
		{
			JSONObject Json=null;
			try {
				Json = new JSONObject(jsonString); 
			} catch (JSONException e1) {
				e1.printStackTrace();
				if(D) Log.i(TAG, e1.getMessage());
			}
			JSON(objModel,Json);
		}
	}
	public static <T> void JSON(Object objModelList,Class<T> clss,String jsonString)
	{
		if(objModelList instanceof List || objModelList instanceof ArrayList) 
		{
			JSONArray Jsons=null;
			try {
				Jsons = new JSONArray(jsonString); 
			} catch (JSONException e1) {
				e1.printStackTrace();
				if(D) Log.i(TAG, e1.getMessage());
			}
			JSONArray((ArrayList)objModelList,clss, Jsons);
		}
	}
	/**
	 * The instance comes from the no-argument constructor through newInstance. If that fails,
	 * objModel stays null, the walker ignores it, and null is returned.
	 */
	public static <T> T JSON(Class<T> clss,String jsonString)
	{
		    Object objModel=null;
		    
		    try {
				objModel=clss.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    
			JSONObject Json=null;
			try {
				Json = new JSONObject(jsonString); 
			} catch (JSONException e1) {
				e1.printStackTrace();
				if(D) Log.i(TAG, e1.getMessage());
			}
			
			JSON(objModel,Json);
			
			return (T)objModel;
		
	}
	/**
	 * Always returns a list, which stays empty when the text is not a JSON array.
	 */
	public static <T> ArrayList<T> JSONArray(Class<T> clss,String jsonString)
	{
		
		ArrayList<T> objModelList=new ArrayList<T>();
		JSONArray  array=null;
		try {
			array = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(array!=null)
		{
			JSONArray(objModelList,clss,array);
		}
		else
		{
			
			if(D) Log.d(TAG,"JSONArray parse is null");
		}
		
		return objModelList;
	}
	/**
	 * An exception from any element stops the loop, but elements added before it remain in the
	 * list.
	 */
	private static <T> void JSONArray(ArrayList<T> objModelList, Class<T> clss,JSONArray array)
	{
		
		if(objModelList==null)
		{
			return;
		}
		if(array==null)
		{
			return;
		}
		try
		{
			// The element kind comes from the class itself here, not from a generic argument.
			ObjectEx oe=getObjectExArray(clss);
			String Value;
			
			for(int x=0;x<array.length();x++)
			{
				switch(oe._type)
       		 	{
            		 case CLASS:
            			 	objModelList.add((T) JSON(oe._class, array.getJSONObject(x).toString()));
            			 	break;
            			 case STRING:
            			case INT:
            				Value=array.get(x).toString().trim();
            				if(!"".equals(Value))
                			 {
                				 // STRING and INT elements are both added as the trimmed String
                				 // text; the cast to T is unchecked under erasure.
                				 objModelList.add((T) Value);
                			 }
            				 break;
            		 default:
            			 break;
            	}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}							
	
	/**
	 * Result of element-type detection: _type is the kind chosen, _class is the class to
	 * instantiate for CLASS, and _obj holds the trial instance created to test that the class can
	 * be instantiated.
	 */
	static class ObjectEx 
	{    	
		public JsonHelper.ObjectType _type;
		public Class _class;
		public Object _obj=null;
	} 
	public enum ObjectType{
		CLASS,STRING,INT,NONE
	};
	/**
	 * Each Class type argument is first tried with newInstance, giving CLASS on success or NONE on
	 * failure, and the name checks afterwards can override that. For List<String>, String builds,
	 * so CLASS is set, then the "String" suffix changes it to STRING; for List<Integer>,
	 * newInstance fails with NONE, then the "Integer" suffix gives INT. With several type
	 * arguments the last one decides, and for a raw List _type stays null, so the caller's switch
	 * throws and the field is left unchanged.
	 */
	private static ObjectEx getObjectEx(Object Main,Field f){
		ObjectEx result=new ObjectEx();
		
		Type ft=f.getGenericType();
			if(ft instanceof ParameterizedType) 
			{
			    ParameterizedType pT=(ParameterizedType) ft;
			    Type[] params=pT.getActualTypeArguments();
			    for(int j=0;j<params.length;j++)
			    {
			    
			    	Type para=(Type) params[j];
			    	if(para instanceof Class){
			    		try{
							Class<?> cls = (Class) params[j];
							result._obj=cls.newInstance();
							result._type=ObjectType.CLASS;
							result._class=cls;
						}
						catch(Exception e){
						result._type=ObjectType.NONE;
						}
					if(D) Log.i(TAG, para.toString());
					
				}
					if(para.toString().endsWith("String"))
			    	{
						result._type=ObjectType.STRING;
				    }
					if(para.toString().endsWith("int"))
			    	{
						result._type=ObjectType.INT;
				    }
					if(para.toString().endsWith("Integer"))
			    	{
						result._type=ObjectType.INT;
				    }
			  }
			    return result;
			}
		
		return result;
	}
	/**
	 * Same detection as getObjectEx for a single class; for String.class the trial instance
	 * succeeds, then the "String" suffix sets STRING.
	 */
	private static <T> ObjectEx getObjectExArray(Class<?> clss){
		ObjectEx result=new ObjectEx();
		
		Type ft=clss;
			if(ft.getClass() instanceof Class ) 
			{
			
			    Type para=ft;
			    if(para instanceof Class){
			    		try{
							Class<?> cls = (Class) para;
							result._obj=cls.newInstance();
							result._type=ObjectType.CLASS;
							result._class=cls;
						}
						catch(Exception e){
							result._type=ObjectType.NONE;
						}
					}
					if(para.toString().endsWith("String"))
			    	{
						result._type=ObjectType.STRING;
				    }
					if(para.toString().endsWith("int"))
			    	{
						result._type=ObjectType.INT;
				    }
			  
			    return result;
			}
		
		return result;
	}
	 
	/**
	 * Overloads are chosen by static type, so a List held in an Object variable goes to ToJSON_1
	 * instead.
	 */
	public static <T> String  ToJSON(List<T> objModelList) 
	{
		return ToArrayJSON_2(objModelList);
	}
	public static  String  ToJSON(Object objModel) 
	{
		return ToJSON_1(objModel);
	}
	
	/**
	 * Builds the object text from declared fields, each written through getString; a null object
	 * gives the empty string, not "null".
	 */
	private static String  ToJSON_1(Object object) 
	{
	String result="";
	if(object!=null)
	{
		if(object.getClass() instanceof Class)
		{
			Class obj=(Class)object.getClass();
			 result+="{";
			 Field[] fs = obj.getDeclaredFields();
				for(int i = 0 ; i < fs.length; i++){
		            Field f = (Field)fs[i];
		            f.setAccessible(true);
		            String name = key(f.getName());
		            Type type = f.getType();
		            String typeName=type.toString().toLowerCase();
		            String Value=null;
		            boolean added=false;
		            if(typeName.endsWith("string"))
		            {
		            	
			        	try {
			        
			        		// A null String field is written as an empty quoted string.
			        		// Backslashes are escaped first so the backslashes added for quotes
			        		// are not doubled again: a"b becomes a\"b.
			        		Value=f.get(object)==null?"":f.get(object).toString();
			        		Value=Value.replace("\\", "\\\\");
			        		Value=Value.replace("\"", "\\\"");
			        		Value=Value.replace("/", "\\/");
			        		Value=Value.replace("\n", "\\n");
			        		Value="\""+Value+"\"";
			        		result+=getString(name,Value)	;
				        		added=true;
					        } catch (Exception e) { }
			        }
			        else if(typeName.equals("int")||typeName.endsWith("java.lang.integer"))
			        {
			        	try {
			        		// A null Integer field makes toString throw, and the catch leaves that
			        		// field out of the output.
			        		Value=f.get(object).toString();
		        			result+=getString(name,Value)	;
		        			added=true;
						} catch (Exception e) {
							e.printStackTrace();
						} 
			        }else if(typeName.endsWith("float")||type==long.class||type==Long.class||type==double.class||type==Double.class)
		            {
		            	
			        	try {
		        			result+=getString(name,f.get(object).toString())	;
		        			added=true;
						} catch (Exception e) {
							e.printStackTrace();
						} 
			        }
		            else if(typeName.endsWith("java.util.date"))
			        {
			        	
				        	try {
				        		// Dates are written as quoted milliseconds since the epoch, for
				        		// example new Date(0) gives "/Date(0)/".
				        		Value="\"/Date("+((java.util.Date)f.get(object)).getTime()+")/\"";
	    		        		
			        			result+=getString(name,Value)	;
    			        			added=true;
						} catch (Exception e) {
							e.printStackTrace();
						} 
			        }
			        else if(List.class.isAssignableFrom(f.getType()))
			           {
			        	try {

			        		List<Object> lObject=(List<Object>)f.get(object);
			        		// A null list is written as [] because ToArrayJSON_2 starts from that
			        		// value.
			        		result+=getString(name,ToArrayJSON_2(lObject));
		        			added=true;
	    		        		} catch (Exception e) {
			        		e.printStackTrace();
			        	}
			        }
			        else if(typeName.endsWith("boolean"))
			        {
			        	
				        	try {
			        			
			        			// Booleans are written as the numbers 1 and 0, not as true and
			        			// false.
			        			result+=getString(name,"true".equals(f.get(object).toString().toLowerCase())?"1":"0")	;
			        			
			        			added=true;
							} catch (Exception e) {
								e.printStackTrace();
							} 
			        }
			        else if(type instanceof Class)
		            {
		            	try {	
		            		
		            		
		        			// Nested objects recurse through ToJSON(Object), and a null field is
		        			// written as the literal null.
		        			result+=getString(name,f.get(object)==null?"null":ToJSON(f.get(object)));
		        			added=true;
			        	} catch (Exception e) {
			        		e.printStackTrace();
						}
		            }
		            if (added)
		            {
		            	// A comma is added only after a written field that is not the last
		            	// declared one. If the last field is skipped, the previous field's comma
		            	// is removed before the closing brace.
		            	result+=i<fs.length-1?",":"";
		            }
		           
		            
				}
			// Removes the comma left behind when the last declared field was skipped.
			if(result.endsWith(","))result=result.substring(0,result.length()-1);
			result+="}";
		}	
	}
	
		return result;
	}
	
	/**
	 * Works only when the runtime class name ends in "List", such as java.util.ArrayList; any
	 * other value, including null, gives "[]". Each element is dispatched by the name of its own
	 * runtime class.
	 */
	private static <T> String  ToArrayJSON_2(Object obj) 
	{
		 String result="[]";
		if(obj!=null)
		{
			 if(obj.getClass().toString().endsWith("List"))
			 {
				 result="[";
				 List<Object> lt=(List<Object>) obj;
				 for(int j=0;j<lt.size();j++){
					 Type type = lt.get(j).getClass();
					 String typeName=type.toString().toLowerCase();
					 boolean added=false;
					 		if(typeName.endsWith("string"))
					 		{
					 			// Element strings are quoted, with quotes, slashes and newlines
					 			// escaped.
					 			String value=(String) lt.get(j).toString();
					 			value=value.replace("\"", "\\\"");
				        		value=value.replace("/", "\\/");
				        		value=value.replace("\n", "\\n");
					 			result+="\""+value+"\"";
					 			added=true;
					 		}
					 		else if(typeName.endsWith("int")
					 				||typeName.endsWith("integer")
					 				||typeName.endsWith("float")
					 				)
					 		{
					 			// Numbers are written through toString, so 1.5f becomes 1.5.
					 			result+=lt.get(j).toString();
					 			added=true;
					 		}
					 		else if(typeName.endsWith("date"))
					 		{
					 			// Date elements use Date.toString inside quotes, not the
					 			// /Date(ms)/ form used for Date fields.
					 			String	value="\""+lt.get(j).toString()+"\"";
					 			
								result+=value;
					 			        added=true;
					 		}
					 		else if(typeName.endsWith("boolean"))
					 		{
					 			String	value="true".equals(lt.get(j).toString().toLowerCase())?"1":"0";
					 			
						 			result+=value;
					 			        added=true;
							}
					 		else  if(type instanceof Class)
					 		{
					 			
					 				result+=ToJSON(lt.get(j));
					 			        added=true;
					 		}
					 		// Every element's class is a Class, so some branch always writes it
					 		// and commas separate all entries.
					 		if (added)result+=j<lt.size()-1?",":"";
				 }
				 result+="]";
				 
			 }
		}
		return result;
	
	}
 
	
	private static String getString(String name,String value)
	{
		// For example getString("id", "5") gives  "id":5 with a leading space.
		return  " \""+name+"\":"+value;
	}

}
