/*
 * Reads an OBJ resource and turns it into a Model of named triangle meshes plus a pivot. Parsing
 * collects positions, texture coordinates with v flipped to 1 - v, and normals, while o and g
 * lines switch the current group, lowercased, with an empty name becoming default. Faces with at
 * least three corners are fan-split from the first corner, so corners 1 2 3 4 give triangles (1,
 * 2, 3) and (1, 3, 4), stored under that group. Every non-empty group then becomes an ObjMesh, and
 * the pivot is set to the centre of all vertices. A missing resource yields an empty Model, and
 * any exception is swallowed, returning whatever was built so far.
 */
package com.welbevo.shukakureborn.common.objloader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;

/**
 * Parts keep the order in which their groups first appeared because the map is linked; pivot keeps
 * its initial Vec3.f_82478_ if loading stops before the bounds step.
 */
public class SimpleObjLoader{public static class Model{public Map<String,ObjMesh> parts=new LinkedHashMap<String,ObjMesh>();public Vec3 pivot=Vec3.f_82478_;}

//scratch pad
private static class V3{float x,y,z;V3(float x,float y,float z){this.x=x;this.y=y;this.z=z;}}
/**
 * Texture coordinate, with v already flipped when parsed.
 */
private static class V2{float u,v;V2(float u,float v){this.u=u;this.v=v;}}
/**
 * One face corner's one-based indices, where 0 marks a missing or invalid slot.
 */
private static class Idx{int v,vt,vn;Idx(int v,int vt,int vn){this.v=v;this.vt=vt;this.vn=vn;}}

//parse .obj into grouped mesh
public static Model load(ResourceLocation objRl){Model model=new Model();try{ResourceManager rm=Minecraft.m_91087_().m_91098_();Optional<Resource> resOpt=rm.m_213713_(objRl);if(resOpt.isEmpty()) return model;List<V3> V=new ArrayList<V3>();List<V2> VT=new ArrayList<V2>();List<V3> VN=new ArrayList<V3>();String cur="default";Map<String,List<int[]>> trisByGroup=new LinkedHashMap<String,List<int[]>>();trisByGroup.put(cur,new ArrayList<int[]>());try(InputStream in=resOpt.get().m_215507_();BufferedReader br=new BufferedReader(new InputStreamReader(in,StandardCharsets.UTF_8))){String line;while((line=br.readLine())!=null){line=line.trim();if(line.isEmpty()||line.startsWith("#")) continue;if(line.startsWith("v ")){String[] t=tokens(line,3);V.add(new V3(parseF(t[0]),parseF(t[1]),parseF(t[2])));}else if(line.startsWith("vt ")){String[] t=tokens(line,2);float u=parseF(t[0]);float v=1f-parseF(t[1]);VT.add(new V2(u,v));}else if(line.startsWith("vn ")){String[] t=tokens(line,3);VN.add(new V3(parseF(t[0]),parseF(t[1]),parseF(t[2])));}else if(line.startsWith("o ")||line.startsWith("g ")){cur=line.substring(2).trim().toLowerCase(Locale.ROOT);if(cur.isEmpty()) cur="default";trisByGroup.computeIfAbsent(cur,k->new ArrayList<>());}else if(line.startsWith("f ")){String[] f=line.substring(2).trim().split("\\s+");if(f.length<3) continue;List<Idx> poly=new ArrayList<Idx>(f.length);boolean ok=true;for(String tok:f){String[] p=tok.split("/");int vi=parseIndex(p,0,V.size());if(vi==0){ok=false;break;}int vti=parseIndex(p,1,VT.size());int vni=parseIndex(p,2,VN.size());poly.add(new Idx(vi,vti,vni));}if(!ok||poly.size()<3) continue;if(poly.size()==3){trisByGroup.get(cur).add(pack(poly.get(0),poly.get(1),poly.get(2)));}else{for(int i=1;i+1<poly.size();i++){trisByGroup.get(cur).add(pack(poly.get(0),poly.get(i),poly.get(i+1)));}}}}}

// Groups with no triangles, including an unused default, get no part. UVs are clamped to 0..1 and
// set to 0, 0 when absent. Vertex normals are used only if all three corners have one; otherwise
// the face normal (v1-v0) x (v2-v0) is normalized and shared, so corners (0,0,0), (1,0,0), (0,1,0)
// get (0,0,1). A length under 1e-7 is divided by 1, leaving a near-zero normal. A position index
// past the list makes safe return null, and the resulting exception ends loading through the outer
// catch.
for(Map.Entry<String,List<int[]>> e:trisByGroup.entrySet()){List<int[]> tris=e.getValue();if(tris.isEmpty()) continue;ObjMesh m=new ObjMesh();m.allocate(tris.size());int vi=0;for(int[] t:tris){V3 v0=safe(V,t[0]);V2 uv0=safe(VT,t[1]);V3 n0=safe(VN,t[2]);V3 v1=safe(V,t[3]);V2 uv1=safe(VT,t[4]);V3 n1=safe(VN,t[5]);V3 v2=safe(V,t[6]);V2 uv2=safe(VT,t[7]);V3 n2=safe(VN,t[8]);m.vx[vi]=v0.x;m.vy[vi]=v0.y;m.vz[vi]=v0.z;m.vx[vi+1]=v1.x;m.vy[vi+1]=v1.y;m.vz[vi+1]=v1.z;m.vx[vi+2]=v2.x;m.vy[vi+2]=v2.y;m.vz[vi+2]=v2.z;if(uv0!=null){m.u[vi]=clamp01(uv0.u);m.v[vi]=clamp01(uv0.v);}else{m.v[vi]=m.u[vi]=0f;}if(uv1!=null){m.u[vi+1]=clamp01(uv1.u);m.v[vi+1]=clamp01(uv1.v);}else{m.v[vi+1]=m.u[vi+1]=0f;}if(uv2!=null){m.u[vi+2]=clamp01(uv2.u);m.v[vi+2]=clamp01(uv2.v);}else{m.v[vi+2]=m.u[vi+2]=0f;}if(n0!=null&&n1!=null&&n2!=null){m.nx[vi]=n0.x;m.ny[vi]=n0.y;m.nz[vi]=n0.z;m.nx[vi+1]=n1.x;m.ny[vi+1]=n1.y;m.nz[vi+1]=n1.z;m.nx[vi+2]=n2.x;m.ny[vi+2]=n2.y;m.nz[vi+2]=n2.z;}else{float ax=v1.x-v0.x;float ay=v1.y-v0.y;float az=v1.z-v0.z;float bx=v2.x-v0.x;float by=v2.y-v0.y;float bz=v2.z-v0.z;float nx=ay*bz-az*by;float ny=az*bx-ax*bz;float nz=ax*by-ay*bx;float len=(float)Math.sqrt(nx*nx+ny*ny+nz*nz);if(len<1e-7f)len=1f;nx/=len;ny/=len;nz/=len;m.nx[vi]=nx;m.ny[vi]=ny;m.nz[vi]=nz;m.nx[vi+1]=nx;m.ny[vi+1]=ny;m.nz[vi+1]=nz;m.nx[vi+2]=nx;m.ny[vi+2]=ny;m.nz[vi+2]=nz;} vi+=3;}

// Keyed by the lowercased group name, which renderPart matches after lowercasing and trimming its
// argument.
model.parts.put(e.getKey(),m);}

// Axis-aligned bounds over every part, so x spanning -1 to 3 gives a pivot x of 1. With no parts
// the sentinels give (1e30 + -1e30) * 0.5, a pivot of 0 on each axis.
try{float[] bmin=new float[]{1e30f,1e30f,1e30f};float[] bmax=new float[]{-1e30f,-1e30f,-1e30f};for(ObjMesh m:model.parts.values()){for(int i=0;i<m.triCount*3;i++){float x=m.vx[i],y=m.vy[i],z=m.vz[i];if(x<bmin[0])bmin[0]=x;if(y<bmin[1])bmin[1]=y;if(z<bmin[2])bmin[2]=z;if(x>bmax[0])bmax[0]=x;if(y>bmax[1])bmax[1]=y;if(z>bmax[2])bmax[2]=z;}}model.pivot=new Vec3((bmin[0]+bmax[0])*0.5f,(bmin[1]+bmax[1])*0.5f,(bmin[2]+bmax[2])*0.5f);}catch(Exception ignored){}}catch(Exception ignored){}return model;}

/**
 * Corner order a, b, c with v, vt, vn each, matching the t[0] to t[8] reads when meshes are built.
 */
private static int[] pack(Idx a,Idx b,Idx c){return new int[]{a.v,a.vt,a.vn,b.v,b.vt,b.vn,c.v,c.vt,c.vn};}
/**
 * Drops the keyword up to the first space and pads short lines with "0", so "vt 0.5" gives 0.5 and
 * 0, which becomes a v of 1 after the flip.
 */
private static String[] tokens(String line,int expect){String[] a=line.substring(line.indexOf(' ')+1).trim().split("\\s+");if(a.length<expect){String[] b=new String[expect];System.arraycopy(a,0,b,0,a.length);for(int i=a.length;i<expect;i++)b[i]="0";return b;}return a;}
/**
 * Malformed numbers read as 0 instead of aborting the file.
 */
private static float parseF(String s){try{return Float.parseFloat(s);}catch(Exception e){return 0f;}}
/**
 * An absent or empty slot, as vt in 3//2, gives 0. Negative indices count back from the entries
 * read so far, so with 10 normals, -1 gives 10.
 */
private static int parseIndex(String[] parts,int slot,int size){if(slot>=parts.length||parts[slot].isEmpty()) return 0;int idx;try{idx=Integer.parseInt(parts[slot]);}catch(Exception e){return 0;}if(idx>0)return idx;if(idx<0)return size+idx+1;return 0;}
/**
 * Turns a one-based index into an element, or null when it is 0, negative or beyond the list.
 */
private static <T> T safe(List<T> list,int oneBased){if(oneBased<=0) return null;int i=oneBased-1;if(i>=0&&i<list.size())return list.get(i);return null;}
/**
 * Values outside 0..1 are pinned, so a UV of 1.5 becomes 1.
 */
private static float clamp01(float v){return v<0?0:(v>1?1:v);}}
